/*
 * Connects TermsAndConditionsTextFragment's WebView field to an inflated view tree and later
 * releases it. unbind clears both the field and the target, so calling it twice throws.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.webkit.WebView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TermsAndConditionsTextFragment_ViewBinding implements Unbinder {
  private TermsAndConditionsTextFragment target;

  public TermsAndConditionsTextFragment_ViewBinding(TermsAndConditionsTextFragment target, View source) {
    this.target = target;

    // The lookup fails if the id is missing or the view found is not a WebView.
    target.mTermsConditionsText = Utils.findRequiredViewAsType(source, R.id.terms_conditions_text, "field 'mTermsConditionsText'", WebView.class);
  }

  @Override
  public void unbind() {
    TermsAndConditionsTextFragment target = this.target;
    // Once target is null, the bindings have already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTermsConditionsText = null;
  }
}
