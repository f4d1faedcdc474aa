/*
 * Looks up the four views MoreFragment needs by id, stores them in its fields, and nulls them
 * again on unbind. A missing id, or a version_info view that is not a TextView, makes the
 * constructor throw.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MoreFragment_ViewBinding implements Unbinder
{
    private MoreFragment target;

    public MoreFragment_ViewBinding(MoreFragment target, View source)
    {
        this.target = target;

        target.mTrafficConditions = Utils.findRequiredView(source, R.id.traffic_conditions_wrap, "field 'mTrafficConditions'");
        target.mTermsConditions = Utils.findRequiredView(source, R.id.terms_conditions_wrap, "field 'mTermsConditions'");
        target.mWebsite = Utils.findRequiredView(source, R.id.website_wrap, "field 'mWebsite'");
        target.mVersionInfo = Utils.findRequiredViewAsType(source, R.id.version_info, "field 'mVersionInfo'", TextView.class);
    }

    @Override
    public void unbind()
    {
        MoreFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind throw at the check above.
        this.target = null;

        target.mTrafficConditions = null;
        target.mTermsConditions = null;
        target.mWebsite = null;
        target.mVersionInfo = null;
    }
}
