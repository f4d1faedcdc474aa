/*
 * Binds the reasons container of LocationPermissionFragment and wires the grant and deny buttons
 * to its handler methods, keeping the two buttons so unbind can remove their listeners. A missing
 * id or a wrong view class makes the constructor throw. Unbind may run only once, and it clears
 * the container field and both button listeners.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.view.ViewGroup;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LocationPermissionFragment_ViewBinding implements Unbinder
{
    private LocationPermissionFragment target;

    /**
     * Held only so unbind can detach the click listeners.
     */
    private View denyPermissionButton;
    private View grantPermissionButton;

    public LocationPermissionFragment_ViewBinding(LocationPermissionFragment target, View source)
    {
        this.target = target;

        target.mReasonsWrap = Utils.findRequiredViewAsType(source, R.id.reasons_wrap, "field 'mReasonsWrap'", ViewGroup.class);
        View grantPermissionButton = Utils.findRequiredView(source, R.id.grant_permission, "method 'onGrantPermission'");
        this.grantPermissionButton = grantPermissionButton;
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap calls
        // onGrantPermission once.
        grantPermissionButton.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onGrantPermission();
            }
        });
        View denyPermissionButton = Utils.findRequiredView(source, R.id.deny_permission, "method 'onDenyPermission'");
        this.denyPermissionButton = denyPermissionButton;
        denyPermissionButton.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onDenyPermission();
            }
        });
    }

    @Override
    public void unbind()
    {
        LocationPermissionFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind throw at the check above.
        this.target = null;

        target.mReasonsWrap = null;

        // Removing the listeners stops later taps from calling into the fragment after unbind.
        grantPermissionButton.setOnClickListener(null);
        grantPermissionButton = null;
        denyPermissionButton.setOnClickListener(null);
        denyPermissionButton = null;
    }
}
