/*
 * Base activity that holds a toolbar, a fragment container and a spinning loading overlay, plus
 * the fragment-aware helpers the screens use to restyle, show or hide them. A subclass supplies a
 * Navigator and calls initViews once its layout is set. The Navigator lives in a retained,
 * headless StateFragment that forwards resume, pause and destroy to it, so one Navigator survives
 * activity recreation. Most helpers take a fragment class: they act only when that class is
 * currently shown, and null makes them act unconditionally. One AnimatorSet is shared by the show
 * and hide loading transitions, so a new transition cancels the one still running.
 */
package au.com.bravarel.perthairport;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.airport.ThemeStyle;

import au.com.bravarel.perthairport.controller.BaseFragment;
import au.com.bravarel.perthairport.view.LoadingPlane;
import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import navigation.Navigator;

/**
 * Subclasses must call initViews after a layout containing all six bound IDs is in place, because
 * the bound fields stay null until then and the helpers dereference them.
 */
@SuppressLint("NonConstantResourceId")
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Filled in by ButterKnife in initViews. The helpers below need these fields non-null, so they
     * may only run after binding.
     */
    @BindView(R.id.content_container)
    FrameLayout mContentContainer;
    @BindView(R.id.toolbar_wrap)
    FrameLayout mToolbarWrap;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.fragment_container)
    FrameLayout mFragmentContainer;
    @BindView(R.id.loading_plane)
    LoadingPlane mLoadingPlane;

    /**
     * The one loading transition currently running. Each new show or hide removes its listeners
     * and cancels it, so a superseded show never runs its callback.
     */
    private AnimatorSet currentAnimator;
    private Navigator navigator;

    /**
     * The match uses equals on the class, so subclasses of fragmentClass do not count. The check
     * uses isHidden rather than isVisible, so an added fragment counts even before its view
     * exists.
     */
    private boolean isFragmentVisible(final Class<? extends BaseFragment> fragmentClass) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            final List<Fragment> fragments = fragmentManager.getFragments();
            for (final Fragment fragment : fragments) {
                if ((fragment != null) && fragment.getClass().equals(fragmentClass) && !fragment.isHidden()) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint("CommitTransaction")
    public FragmentTransaction beginSlideTransaction() {
        // Forward slides in from the right and pushes the old screen out to the left; popping
        // reverses both directions.
        return beginAnimatedTransaction(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).setReorderingAllowed(false);
    }

    @SuppressLint("CommitTransaction")
    public FragmentTransaction beginAnimatedTransaction(final int enter, final int exit, final int popenter, final int popexit) {
        return getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(enter, exit, popenter, popexit)
                .setReorderingAllowed(false);
    }

    /**
     * Called only when no retained StateFragment exists. It may return null, in which case no
     * StateFragment is added and sendStateMessage does nothing.
     */
    protected abstract Navigator createNavigator();

    protected Navigator getNavigator() {
        return navigator;
    }

    /**
     * Returns true only when the fragment in fragment_container is a BaseFragment and its
     * handleBackPressed consumes the press.
     */
    protected boolean handleBackInTopFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            final Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
            return (fragment instanceof BaseFragment) && ((BaseFragment)fragment).handleBackPressed();
        }
        return false;
    }

    /**
     * Pops one entry synchronously, so the counts and fragment list read afterwards already
     * reflect the pop. For example, with one entry the count drops to 0 and the up arrow is
     * hidden. Each fragment still visible then re-applies its toolbar visibility, style and
     * analytics name, passing a null class so the changes always apply. StateFragment never
     * reaches the cast because it has no view, so isVisible is false for it.
     */
    protected boolean popBackStackIfPossible() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if ((fragmentManager != null) && (fragmentManager.getBackStackEntryCount() >= 1)) {
            fragmentManager.popBackStackImmediate();
            final ActionBar actionBar = getSupportActionBar();
            if ((fragmentManager.getBackStackEntryCount() == 0) && (actionBar != null)) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }

            final List<Fragment> fragments = fragmentManager.getFragments();
            for (final Fragment fragment : fragments) {
                if ((fragment != null) && fragment.isVisible()) {
                    final BaseFragment baseFragment = (BaseFragment)fragment;
                    setToolbarVisible(baseFragment.shouldShowToolbar(), null);
                    applyToolbarStyle(baseFragment.getScreenInfo(), null);
                    trackScreen(baseFragment.getScreenName(), null);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Posts what and object to the retained Navigator; nothing is sent when no StateFragment was
     * added.
     */
    public void sendStateMessage(final int what, final Object object) {
        final StateFragment fragment = (StateFragment)getSupportFragmentManager().findFragmentByTag("State");
        if (fragment != null) {
            fragment.navigator.sendMessage(fragment.navigator.obtainMessage(what, object));
        }
    }

    /**
     * Skips the call when the name is null or when analytics has not been created yet.
     */
    public void trackScreen(final String name, final Class<? extends BaseFragment> fragmentClass) {
        if ((fragmentClass == null) || isFragmentVisible(fragmentClass)) {
            if (name != null) {
                final FirebaseAnalytics analytics = App.getInstance().getAnalytics();
                if (analytics != null) {
                    analytics.setCurrentScreen(this, name, null);
                }
            }
        }
    }

    /**
     * A null style leaves the toolbar untouched. The accent colour tints the navigation and
     * overflow icons only when they exist, since either may be null.
     */
    public void applyToolbarStyle(final ThemeStyle style, final Class<? extends BaseFragment> fragmentClass) {
        if (style == null) {
            return;
        }

        if ((fragmentClass == null) || isFragmentVisible(fragmentClass)) {
            mToolbarTitle.setText(style.getName());
            mToolbar.setBackgroundColor(style.getPrimaryColor());
            mToolbarTitle.setTextColor(style.getSecondaryColor());
            if (mToolbar.getNavigationIcon() != null) {
                mToolbar.getNavigationIcon().setColorFilter(style.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
            }
            if (mToolbar.getOverflowIcon() != null) {
                mToolbar.getOverflowIcon().setColorFilter(style.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without a support action bar the default back handling runs at once; otherwise it runs
        // only when there was no back stack entry to pop.
        if ((getSupportActionBar() == null) || !popBackStackIfPossible()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity takes the navigator of the retained state fragment. Otherwise the
        // state fragment is added only when a navigator exists, since it only forwards lifecycle
        // calls to it.
        final StateFragment state = (StateFragment)getSupportFragmentManager().findFragmentByTag("State");
        navigator = (state != null) ? state.navigator : createNavigator();
        if ((navigator != null) && (state == null)) {
            addStateFragment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar home or up button behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    protected void initViews() {
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            // Home is enabled while the up arrow stays hidden; popBackStackIfPossible hides the
            // arrow again once the back stack is empty.
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * commit is asynchronous, so the StateFragment is only found by its tag after the transaction
     * has run; the returned value is the commit identifier.
     */
    int addStateFragment() {
        return getSupportFragmentManager()
                .beginTransaction()
                .add(new StateFragment(), "State")
                .commit();
    }

    /**
     * Fades the overlay out and the fragment container in together over 250 ms. The plane stops
     * spinning and becomes GONE only when its fade ends.
     */
    public void hideLoadingPlane(final Class<? extends BaseFragment> fragmentClass) {
        if ((fragmentClass != null) && !isFragmentVisible(fragmentClass)) {
            return;
        }

        final Animator fragmentFade = ObjectAnimator.ofFloat(mFragmentContainer, View.ALPHA, 1.0f);
        fragmentFade.setInterpolator(new AccelerateInterpolator());
        final Animator loadingFade = ObjectAnimator.ofFloat(mLoadingPlane, View.ALPHA, 0.0f);
        loadingFade.setInterpolator(new DecelerateInterpolator());
        loadingFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                mLoadingPlane.stopSpin();
                mLoadingPlane.setVisibility(View.GONE);
            }
        });

        if (currentAnimator != null) {
            currentAnimator.removeAllListeners();
            currentAnimator.cancel();
        }
        currentAnimator = new AnimatorSet();
        currentAnimator.play(loadingFade).with(fragmentFade);
        currentAnimator.setDuration(250).start();
    }

    public void showLoadingPlane(final Class<? extends BaseFragment> fragmentClass, final Runnable callback) {
        // When the given fragment is not shown, the callback runs at once without any animation,
        // so callers continue either way.
        if ((fragmentClass != null) && !isFragmentVisible(fragmentClass)) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        final Animator loadingFade = ObjectAnimator.ofFloat(mLoadingPlane, View.ALPHA, 1.0f);
        loadingFade.setInterpolator(new AccelerateInterpolator());
        final Animator fragmentFade = ObjectAnimator.ofFloat(mFragmentContainer, View.ALPHA, 0.0f);
        fragmentFade.setInterpolator(new DecelerateInterpolator());

        if (currentAnimator != null) {
            currentAnimator.removeAllListeners();
            currentAnimator.cancel();
        }
        // These run after the cancel, so the plane ends up spinning and visible even if cancelling
        // a hide finishes its fade, whose own listener stops the spin and sets GONE.
        mLoadingPlane.startSpin();
        mLoadingPlane.setVisibility(View.VISIBLE);
        currentAnimator = new AnimatorSet();
        currentAnimator.play(loadingFade).with(fragmentFade);
        // The callback runs once the 250 ms fade ends, when the overlay covers the content.
        currentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                if (callback != null) {
                    callback.run();
                }
            }
        });
        currentAnimator.setDuration(250).start();
    }

    public void setToolbarVisible(final boolean visible, final Class<? extends BaseFragment> fragmentClass) {
        if ((fragmentClass == null) || isFragmentVisible(fragmentClass)) {
            // GONE rather than INVISIBLE, so the hidden toolbar gives up its layout space.
            mToolbarWrap.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /*****
     * Static Inner Classes
     *****/

    public static final class StateFragment extends Fragment {

        /**
         * Copied from the activity in onCreate. Because the instance is retained, a recreated
         * activity reads the same object back by the "State" tag.
         */
        private Navigator navigator;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // A retained instance is not destroyed on configuration changes, so onDestroy below
            // runs only when the activity is really finishing.
            setRetainInstance(true);

            final BaseActivity activity = (BaseActivity)getActivity();
            if (activity != null) {
                navigator = activity.getNavigator();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            if (navigator != null) {
                // Drops the Navigator's reference to the finished activity.
                navigator.setActivity(null);
            }
        }

        @Override
        public void onPause() {
            super.onPause();

            if (navigator != null) {
                navigator.pause();
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            if (navigator != null) {
                // Re-attaches the Navigator on every resume, which hands it the new activity after
                // recreation before resume is called.
                navigator.setActivity(getActivity());
                navigator.resume();
            }
        }
    }
}
