package base;

import android.view.View;

import au.com.bravarel.perthairport.controller.BaseFragment;

/**
 * Base for the screens with a departures / arrivals tab pair (the flight board and the flight
 * search): it keeps which tab is chosen, whether a tab change or search is still loading, and
 * whether a tap has already started navigating away from the screen.
 */
public abstract class TabFragment extends BaseFragment {

    private boolean arrivalsSelected;
    private boolean loading;
    private boolean navigating;

    /**
     * Clears the navigating flag that an earlier tap left set before leaving the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Back on screen, so the next tap may navigate again.
        navigating = false;
    }

    public boolean isArrivalsSelected() {
        return arrivalsSelected;
    }

    public void setArrivalsSelected(boolean arrivalsSelected) {
        this.arrivalsSelected = arrivalsSelected;
    }

    /**
     * True from setLoading(true) until setLoading(false), while tab taps are ignored.
     */
    public boolean isTransitioning() {
        // Reports the loading flag; no other state affects it.
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isNavigating() {
        return navigating;
    }

    /**
     * Callers set this on the first navigating tap and check isNavigating so a second tap does
     * nothing.
     */
    public void setNavigating(boolean navigating) {
        this.navigating = navigating;
    }

    /**
     * The tab's selected state picks its colours from the tab_background and tab_text selectors.
     */
    public void setTabSelected(View tab, boolean selected) {
        // Only the selected state is set; the selectors in the layout decide the colours.
        tab.setSelected(selected);
    }
}
