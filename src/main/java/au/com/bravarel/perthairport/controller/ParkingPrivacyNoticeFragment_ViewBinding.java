/*
 * Binds ParkingPrivacyNoticeFragment's single text view from the inflated layout and clears it on
 * unbind.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ParkingPrivacyNoticeFragment_ViewBinding implements Unbinder {
    private ParkingPrivacyNoticeFragment target;

    public ParkingPrivacyNoticeFragment_ViewBinding(ParkingPrivacyNoticeFragment target, View source) {
        this.target = target;
        // Throws if the layout has no view with this id or it is not a TextView.
        target.mParkingPrivacyNotice = Utils.findRequiredViewAsType(source, R.id.parking_privacy_notice, "field 'mParkingPrivacyNotice'", TextView.class);
    }

    @Override
    public void unbind() {
        ParkingPrivacyNoticeFragment target = this.target;
        // Guards against a second unbind, since target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mParkingPrivacyNotice = null;
    }
}
