/*
 * Binds RetailOfferCardHolder's retailer, subtitle, image and view-offer views from source. unbind
 * nulls them so the holder no longer refers to the card's views.
 */
package au.com.bravarel.perthairport.view.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds RetailOfferCardHolder's fields to the card_retail_offer views by id.
 */
public class RetailOfferCardHolder_ViewBinding implements Unbinder {
  private RetailOfferCardHolder target;

  public RetailOfferCardHolder_ViewBinding(RetailOfferCardHolder target, View source) {
    this.target = target;

    target.mRetailer = Utils.findRequiredViewAsType(source, R.id.retailer, "field 'mRetailer'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    // mViewOfferWrap is taken as any View, while mViewOffer under view_offer must be a TextView.
    target.mViewOfferWrap = Utils.findRequiredView(source, R.id.view_offer_wrap, "field 'mViewOfferWrap'");
    target.mViewOffer = Utils.findRequiredViewAsType(source, R.id.view_offer, "field 'mViewOffer'", TextView.class);
  }

  @Override
  public void unbind() {
    RetailOfferCardHolder target = this.target;
    // target is cleared before the fields, so a second unbind throws instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRetailer = null;
    target.mSubtitle = null;
    target.mImage = null;
    target.mViewOfferWrap = null;
    target.mViewOffer = null;
  }
}
