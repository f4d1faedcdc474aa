/*
 * Base for the app's fragments that ties each screen to its hosting BaseActivity. Subclasses
 * supply a ThemeStyle through getScreenInfo, which drives the menu tint, the toolbar style and the
 * screen name reported for tracking. On resume the fragment asks the activity to set toolbar
 * visibility and style and to record the screen, and on pause it clears the tracked screen.
 * Subclasses change this through the overridable boolean hooks. The navigation helpers route work
 * through the activity's loading plane and skip it when no activity is attached.
 */
package au.com.bravarel.perthairport.controller;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.Fragment;

import app.airport.ThemeStyle;

import au.com.bravarel.perthairport.App;
import au.com.bravarel.perthairport.BaseActivity;

public abstract class BaseFragment extends Fragment {

    // Tints the menu icons and titles with the screen colour and applies the menu font
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The accent colour is read once and used for both the icons and the titles.
        int myColor = getScreenInfo().getAccentColor();
        for(int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getIcon() != null) {
                // mutate gives this item its own drawable state, so the filter does not tint other
                // users of the same icon resource; SRC_ATOP keeps the icon's shape and alpha while
                // replacing its colour.
                Drawable drawable = menu.getItem(i).getIcon().mutate();
                drawable.setColorFilter(myColor, PorterDuff.Mode.SRC_ATOP);
            }
            CharSequence title = menu.getItem(i).getTitle();
            if (title != null) {
                SpannableString newTitle = new SpannableString(title);
                // Both spans cover the whole title, from index 0 to its length.
                newTitle.setSpan(new ForegroundColorSpan(myColor), 0, newTitle.length(), 0);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Archia-SemiBold.otf");
                newTitle.setSpan(new TypefaceSpan(font), 0, newTitle.length(), 0);
                menu.getItem(i).setTitle(newTitle);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing nulls clears the screen the activity is tracking, pairing with the trackScreen
        // call in onResume.
        getBaseActivity().trackScreen(null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A subclass returning false leaves the activity's toolbar and tracking as they were.
        if (shouldHandleResume()) {
            BaseActivity activity = getBaseActivity();
            activity.setToolbarVisible(shouldShowToolbar(), getClass());
            activity.applyToolbarStyle(getScreenInfo(), getClass());
            activity.trackScreen(getScreenName(), getClass());
        }
    }

    public App getApp() {
        // Returns null when the fragment is not attached to an activity.
        if (getActivity() != null) {
            return ((App) getActivity().getApplication());
        }
        return null;
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public String getScreenName() {
        return getScreenInfo().getName();
    }

    public boolean shouldShowToolbar() {
        return true;
    }

    public abstract ThemeStyle getScreenInfo();

    public boolean shouldHandleResume() {
        return true;
    }

    public boolean handleBackPressed() {
        return false;
    }

    protected void applyToolbarStyle() {
        BaseActivity activity = getBaseActivity();
        activity.applyToolbarStyle(getScreenInfo(), getClass());
    }

    protected void popScreen() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.hideLoadingPlane(getClass());
        }
    }

    // Show a loading animation and execute the task when it is complete
    protected void runWithDefaultNavigation(Runnable task) {
        runWithNavigation(false, task);
    }

    protected void runWithNavigation(boolean immediate, Runnable task) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            // With immediate set, null is passed in place of this fragment's class.
            activity.showLoadingPlane(immediate? null : getClass(), task);
        }
    }
}
