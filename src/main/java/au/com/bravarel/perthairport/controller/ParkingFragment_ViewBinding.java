/*
 * Attaches the parking booking screen to the 43 views of its layout and releases them later. The
 * constructor looks up every field by id in the source view. Typed lookups also check the view's
 * class. Container views that the screen only needs to show, hide or click are kept as plain
 * Views. unbind clears all 43 fields once; a second call throws IllegalStateException. Any layout
 * used with this fragment must therefore contain every id listed here, with a compatible widget
 * class.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ParkingFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It becomes null after unbind, and that null is what the
   * repeat-call check tests.
   */
  private ParkingFragment target;

  /**
   * source must hold each id below. The first missing id, or the first view of the wrong class,
   * throws IllegalStateException with the quoted field name. Fields set before that point are left
   * assigned.
   */
  public ParkingFragment_ViewBinding(ParkingFragment target, View source) {
    this.target = target;

    // The WebView for the payment page is looked up from the same layout as the booking form.
    target.mPaymentPage = Utils.findRequiredViewAsType(source, R.id.payment_page, "field 'mPaymentPage'", WebView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    // Wrapper views use the untyped lookup, so any View subclass fits. The widget inside each
    // wrapper is still type-checked. For example, mTerminal must be a Spinner.
    target.mFormWrap = Utils.findRequiredView(source, R.id.form_wrap, "field 'mFormWrap'");
    target.mTerminalWrap = Utils.findRequiredView(source, R.id.terminal_wrap, "field 'mTerminalWrap'");
    target.mTerminal = Utils.findRequiredViewAsType(source, R.id.terminal, "field 'mTerminal'", Spinner.class);
    target.mTerminalPrompt = Utils.findRequiredViewAsType(source, R.id.terminal_prompt, "field 'mTerminalPrompt'", ImageView.class);
    target.mSelectedTerminal = Utils.findRequiredViewAsType(source, R.id.selected_terminal, "field 'mSelectedTerminal'", TextView.class);
    target.mEntryWrap = Utils.findRequiredView(source, R.id.entry_wrap, "field 'mEntryWrap'");
    target.mEntry = Utils.findRequiredViewAsType(source, R.id.entry, "field 'mEntry'", TextView.class);
    target.mExitWrap = Utils.findRequiredView(source, R.id.exit_wrap, "field 'mExitWrap'");
    target.mExit = Utils.findRequiredViewAsType(source, R.id.exit, "field 'mExit'", TextView.class);
    target.mParkingOptionsWrap = Utils.findRequiredView(source, R.id.parking_options_wrap, "field 'mParkingOptionsWrap'");
    // The three option lists must be ViewGroups. A non-container view with one of these ids throws
    // here.
    target.mParkingOptions = Utils.findRequiredViewAsType(source, R.id.parking_options, "field 'mParkingOptions'", ViewGroup.class);
    target.mUpgradeOptionsWrap = Utils.findRequiredView(source, R.id.upgrade_options_wrap, "field 'mUpgradeOptionsWrap'");
    target.mUpgradeOptions = Utils.findRequiredViewAsType(source, R.id.upgrade_options, "field 'mUpgradeOptions'", ViewGroup.class);
    target.mAddOnOptionsWrap = Utils.findRequiredView(source, R.id.add_on_options_wrap, "field 'mAddOnOptionsWrap'");
    target.mAddOnOptions = Utils.findRequiredViewAsType(source, R.id.add_on_options, "field 'mAddOnOptions'", ViewGroup.class);
    // The customer-details section pairs each text input with its own wrapper. Each input must be
    // an EditText.
    target.mCustomerDetails = Utils.findRequiredView(source, R.id.customer_details, "field 'mCustomerDetails'");
    target.mFirstNameWrap = Utils.findRequiredView(source, R.id.first_name_wrap, "field 'mFirstNameWrap'");
    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'mFirstName'", EditText.class);
    target.mLastNameWrap = Utils.findRequiredView(source, R.id.last_name_wrap, "field 'mLastNameWrap'");
    target.mLastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'mLastName'", EditText.class);
    target.mVehicleRegoWrap = Utils.findRequiredView(source, R.id.vehicle_rego_wrap, "field 'mVehicleRegoWrap'");
    target.mVehicleRego = Utils.findRequiredViewAsType(source, R.id.vehicle_rego, "field 'mVehicleRego'", EditText.class);
    target.mEmailWrap = Utils.findRequiredView(source, R.id.email_wrap, "field 'mEmailWrap'");
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", EditText.class);
    target.mMobileWrap = Utils.findRequiredView(source, R.id.mobile_wrap, "field 'mMobileWrap'");
    target.mMobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'mMobile'", EditText.class);
    target.mPostcodeWrap = Utils.findRequiredView(source, R.id.postcode_wrap, "field 'mPostcodeWrap'");
    target.mPostcode = Utils.findRequiredViewAsType(source, R.id.postcode, "field 'mPostcode'", EditText.class);
    // The newsletter, special offers and terms views must all be CheckBoxes. Any other class with
    // these ids fails the check.
    target.mNewsletter = Utils.findRequiredViewAsType(source, R.id.newsletter, "field 'mNewsletter'", CheckBox.class);
    target.mSpecialOffers = Utils.findRequiredViewAsType(source, R.id.special_offers, "field 'mSpecialOffers'", CheckBox.class);
    target.mTermsConditions = Utils.findRequiredViewAsType(source, R.id.terms_conditions, "field 'mTermsConditions'", CheckBox.class);
    target.mPaymentDetails = Utils.findRequiredView(source, R.id.payment_details, "field 'mPaymentDetails'");
    // Each of the two payment-method layouts, and the card-details wrapper for each, is held as a
    // plain View.
    target.mChauntryPaymentMethodUI = Utils.findRequiredView(source, R.id.chauntry_payment_method, "field 'mChauntryPaymentMethodUI'");
    target.mBraintreePaymentMethodUI = Utils.findRequiredView(source, R.id.braintree_payment_method, "field 'mBraintreePaymentMethodUI'");
    target.mCardDetailsWrapBraintree = Utils.findRequiredView(source, R.id.card_details_wrap_braintree, "field 'mCardDetailsWrapBraintree'");
    target.mCardDetailsWrapChauntry = Utils.findRequiredView(source, R.id.card_details_wrap_chauntry, "field 'mCardDetailsWrapChauntry'");
    // mCardDetails must be a TextView, and the three prompt and select icons below must be
    // ImageViews.
    target.mCardDetails = Utils.findRequiredViewAsType(source, R.id.card_details, "field 'mCardDetails'", TextView.class);
    target.mCardPrompt = Utils.findRequiredViewAsType(source, R.id.card_prompt, "field 'mCardPrompt'", ImageView.class);
    target.mPaymentMethodSelect = Utils.findRequiredViewAsType(source, R.id.payment_method_select, "field 'mPaymentMethodSelect'", ImageView.class);
    target.mPaymentMethodSelected = Utils.findRequiredViewAsType(source, R.id.payment_method_selected, "field 'mPaymentMethodSelected'", ImageView.class);
    // The last lookup. Reaching the end of the constructor means all 43 fields are non-null.
    target.mMakeBooking = Utils.findRequiredView(source, R.id.make_booking, "field 'mMakeBooking'");
  }

  @Override
  public void unbind() {
    // A local copy of the target keeps the fragment reachable while this.target is cleared.
    ParkingFragment target = this.target;
    // This check makes unbind single-use. The first call passes; any later call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared in the same order as the constructor filled them, so the fragment
    // keeps no view references after unbinding.
    target.mPaymentPage = null;
    target.mScrollView = null;
    target.mFormWrap = null;
    target.mTerminalWrap = null;
    target.mTerminal = null;
    target.mTerminalPrompt = null;
    target.mSelectedTerminal = null;
    target.mEntryWrap = null;
    target.mEntry = null;
    target.mExitWrap = null;
    target.mExit = null;
    target.mParkingOptionsWrap = null;
    target.mParkingOptions = null;
    target.mUpgradeOptionsWrap = null;
    target.mUpgradeOptions = null;
    target.mAddOnOptionsWrap = null;
    target.mAddOnOptions = null;
    target.mCustomerDetails = null;
    target.mFirstNameWrap = null;
    target.mFirstName = null;
    target.mLastNameWrap = null;
    target.mLastName = null;
    target.mVehicleRegoWrap = null;
    target.mVehicleRego = null;
    target.mEmailWrap = null;
    target.mEmail = null;
    target.mMobileWrap = null;
    target.mMobile = null;
    target.mPostcodeWrap = null;
    target.mPostcode = null;
    target.mNewsletter = null;
    target.mSpecialOffers = null;
    target.mTermsConditions = null;
    target.mPaymentDetails = null;
    target.mChauntryPaymentMethodUI = null;
    target.mBraintreePaymentMethodUI = null;
    target.mCardDetailsWrapBraintree = null;
    target.mCardDetailsWrapChauntry = null;
    target.mCardDetails = null;
    target.mCardPrompt = null;
    target.mPaymentMethodSelect = null;
    target.mPaymentMethodSelected = null;
    // This is the last of the 43 fields. Reads of any of them after unbind return null.
    target.mMakeBooking = null;
  }
}
