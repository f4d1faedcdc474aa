/*
 * ButterKnife view binding for RetailOfferFragment: the constructor finds each bound view by id in
 * the inflated root and assigns it to the matching field, and unbind sets all of them back to
 * null.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RetailOfferFragment_ViewBinding implements Unbinder {
    private RetailOfferFragment target;

    /**
     * Each lookup throws if the id is absent, naming the field in the message; the AsType calls
     * also check the view against the expected class.
     */
    public RetailOfferFragment_ViewBinding(RetailOfferFragment target, View source) {
        this.target = target;
        target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
        target.mLinkContainer = Utils.findRequiredView(source, R.id.link_container, "field 'mLinkContainer'");
        target.mLink = Utils.findRequiredViewAsType(source, R.id.link, "field 'mLink'", TextView.class);
        target.mBarcode = Utils.findRequiredViewAsType(source, R.id.barcode, "field 'mBarcode'", ImageView.class);
        target.mTerms = Utils.findRequiredViewAsType(source, R.id.terms, "field 'mTerms'", TextView.class);
    }

    @Override
    public void unbind() {
        RetailOfferFragment target = this.target;
        // Throws on a second unbind because target is cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImage = null;
        target.mTitle = null;
        target.mSubtitle = null;
        target.mDescription = null;
        target.mLinkContainer = null;
        target.mLink = null;
        target.mBarcode = null;
        target.mTerms = null;
    }
}
