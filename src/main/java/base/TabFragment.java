package base;

import android.view.View;

import au.com.bravarel.perthairport.controller.BaseFragment;

/**
 * Base for the screens with a departures tab and an arrivals tab (the board, the flight search).
 * It keeps which tab is selected, whether a tab change is loading (further tab taps are ignored
 * meanwhile) and whether a tap has started a navigation (further taps are ignored until the screen
 * resumes again). Content is hidden behind the loading plane while a list is rebuilt.
 */
public abstract class TabFragment extends BaseFragment {

    private boolean arrivalsSelected;
    private boolean transitioning;
    private boolean navigating;

    public boolean isArrivalsSelected() {
        return arrivalsSelected;
    }

    public void setArrivalsSelected(final boolean arrivalsSelected) {
        this.arrivalsSelected = arrivalsSelected;
    }

    /**
     * The tab's background and text colour follow its selected state.
     */
    protected void setTabSelected(final View tab, final boolean selected) {
        tab.setSelected(selected);
    }

    protected void setLoading(final boolean loading) {
        transitioning = loading;
    }

    public boolean isTransitioning() {
        return transitioning;
    }

    /**
     * Shows the loading plane over the content, then runs the task (which may be null).
     */
    protected void hideContent(final Runnable task) {
        runWithDefaultNavigation(task);
    }

    protected void showContent() {
        popScreen();
    }

    public boolean isNavigating() {
        return navigating;
    }

    public void setNavigating(final boolean navigating) {
        this.navigating = navigating;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back on this screen after the navigation a tap started: taps count again.
        navigating = false;
    }
}
