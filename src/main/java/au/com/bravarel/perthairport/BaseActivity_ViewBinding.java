/*
 * Looks up BaseActivity's six view fields by ID in a source view and assigns them, then sets them
 * all back to null on unbind.
 */
package au.com.bravarel.perthairport;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.com.bravarel.perthairport.view.LoadingPlane;
import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BaseActivity_ViewBinding implements Unbinder {

    private BaseActivity target;

    /**
     * Each lookup throws when the ID is missing or the view has the wrong type; the quoted field
     * name is used in that error message.
     */
    public BaseActivity_ViewBinding(final BaseActivity target, final View source) {
        this.target = target;

        target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'mContentContainer'", FrameLayout.class);
        target.mToolbarWrap = Utils.findRequiredViewAsType(source, R.id.toolbar_wrap, "field 'mToolbarWrap'", FrameLayout.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
        target.mFragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'mFragmentContainer'", FrameLayout.class);
        target.mLoadingPlane = Utils.findRequiredViewAsType(source, R.id.loading_plane, "field 'mLoadingPlane'", LoadingPlane.class);
    }

    @Override
    public void unbind() {
        // target is cleared before the fields, so a second unbind throws. After unbinding, any
        // BaseActivity helper that touches these views fails with a NullPointerException.
        final BaseActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mContentContainer = null;
        target.mToolbarWrap = null;
        target.mToolbar = null;
        target.mToolbarTitle = null;
        target.mFragmentContainer = null;
        target.mLoadingPlane = null;
    }
}
