/*
 * Connects TermsAndConditionsFragment's two view fields to an inflated view tree and later
 * releases them. The constructor looks up and assigns both fields, and unbind nulls them and its
 * own target, so it may run only once.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TermsAndConditionsFragment_ViewBinding implements Unbinder {
  private TermsAndConditionsFragment target;

  public TermsAndConditionsFragment_ViewBinding(TermsAndConditionsFragment target, View source) {
    this.target = target;

    // findRequiredView fails if the id is absent from source, and the quoted field name appears in
    // that error.
    target.mAcceptBeginText = Utils.findRequiredView(source, R.id.terms_conditions_accept_text, "field 'mAcceptBeginText'");
    // The AsType lookup also checks that the found view is a TextView before assigning it.
    target.mPleaseAcceptText = Utils.findRequiredViewAsType(source, R.id.terms_conditions_please_agree, "field 'mPleaseAcceptText'", TextView.class);
  }

  @Override
  public void unbind() {
    TermsAndConditionsFragment target = this.target;
    // Because the first unbind nulls target, a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAcceptBeginText = null;
    target.mPleaseAcceptText = null;
  }
}
