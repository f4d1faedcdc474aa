/*
 * ButterKnife view binding for ParkingLocationFragment: the constructor looks up each bound view
 * by id in the inflated root and assigns it to the fragment's field, and unbind clears those
 * fields again.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ParkingLocationFragment_ViewBinding  implements Unbinder {
    private ParkingLocationFragment target;

    /**
     * findRequiredView throws if the id is missing from the layout, putting the quoted field name
     * into the message; the AsType variant also checks the view's class.
     */
    public ParkingLocationFragment_ViewBinding(ParkingLocationFragment target, View source) {
        this.target = target;
        target.mMapWrap = Utils.findRequiredView(source, R.id.map_wrap, "field 'mMapWrap'");
        target.mVirtualMarker = Utils.findRequiredViewAsType(source, R.id.virtual_marker, "field 'mVirtualMarker'", ImageView.class);
        target.mDetailsWrap = Utils.findRequiredView(source, R.id.details_wrap, "field 'mDetailsWrap'");
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
        target.mLockLayout = Utils.findRequiredView(source, R.id.lock_wrap, "field 'mLockLayout'");
        target.mLockIcon = Utils.findRequiredViewAsType(source, R.id.lock_icon, "field 'mLockIcon'", ImageView.class);
        target.mLockText = Utils.findRequiredViewAsType(source, R.id.lock_text, "field 'mLockText'", TextView.class);
    }

    @Override
    public void unbind() {
        ParkingLocationFragment target = this.target;
        // A second unbind throws, since target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMapWrap = null;
        target.mVirtualMarker = null;
        target.mDetailsWrap = null;
        target.mDescription = null;
        target.mLockLayout = null;
        target.mLockIcon = null;
        target.mLockText = null;
    }
}
