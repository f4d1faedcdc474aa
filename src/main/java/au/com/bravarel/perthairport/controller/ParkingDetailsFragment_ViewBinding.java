/*
 * Fills each view field of a ParkingDetailsFragment by looking up its id under the inflated root,
 * and sets them all back to null on unbind. The constructor does every lookup at once through
 * ButterKnife's Utils, which throws if a required id is missing or, for typed lookups, if the view
 * has another class. unbind works once: it clears the stored target first and throws
 * IllegalStateException on any later call.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ParkingDetailsFragment_ViewBinding implements Unbinder {
  /**
   * This field is non-null from construction until the first unbind, so it also serves as the
   * already-unbound flag.
   */
  private ParkingDetailsFragment target;

  /**
   * The source is the fragment's inflated layout root, which ButterKnife.bind passes from
   * onCreateView.
   */
  public ParkingDetailsFragment_ViewBinding(ParkingDetailsFragment target, View source) {
    this.target = target;

    // Plain View fields use findRequiredView, while ImageView and TextView fields use the typed
    // lookup, which casts the view and names the field in any error message.
    target.mLayout = Utils.findRequiredView(source, R.id.layout, "field 'mLayout'");
    target.mBlocker = Utils.findRequiredView(source, R.id.blocker, "field 'mBlocker'");
    target.mBarcodeWrap = Utils.findRequiredView(source, R.id.barcode_wrap, "field 'mBarcodeWrap'");
    target.mBarcode = Utils.findRequiredViewAsType(source, R.id.barcode, "field 'mBarcode'", ImageView.class);
    target.mBarcodePrologue = Utils.findRequiredView(source, R.id.barcode_prologue, "field 'mBarcodePrologue'");
    target.mBarcodeEpilogue = Utils.findRequiredView(source, R.id.barcode_epilogue, "field 'mBarcodeEpilogue'");
    target.mScrollView = Utils.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
    target.mBookingReference = Utils.findRequiredViewAsType(source, R.id.booking_reference, "field 'mBookingReference'", TextView.class);
    target.mCarPark = Utils.findRequiredViewAsType(source, R.id.car_park, "field 'mCarPark'", TextView.class);
    target.mTerminal = Utils.findRequiredViewAsType(source, R.id.terminal, "field 'mTerminal'", TextView.class);
    target.mEntryTime = Utils.findRequiredViewAsType(source, R.id.entry_time, "field 'mEntryTime'", TextView.class);
    target.mEntryDate = Utils.findRequiredViewAsType(source, R.id.entry_date, "field 'mEntryDate'", TextView.class);
    target.mExitTime = Utils.findRequiredViewAsType(source, R.id.exit_time, "field 'mExitTime'", TextView.class);
    target.mExitDate = Utils.findRequiredViewAsType(source, R.id.exit_date, "field 'mExitDate'", TextView.class);
    target.mNewLabel = Utils.findRequiredView(source, R.id.new_label, "field 'mNewLabel'");
    target.mLicencePlate = Utils.findRequiredViewAsType(source, R.id.licence_plate, "field 'mLicencePlate'", TextView.class);
    target.mQrCodeWrap = Utils.findRequiredView(source, R.id.qr_code_wrap, "field 'mQrCodeWrap'");
    target.mQrCode = Utils.findRequiredViewAsType(source, R.id.qr_code, "field 'mQrCode'", ImageView.class);
    target.mQrCodePrompt = Utils.findRequiredView(source, R.id.qr_code_prompt, "field 'mQrCodePrompt'");
    target.mQrCodePlaceholder = Utils.findRequiredView(source, R.id.qr_code_placeholder, "field 'mQrCodePlaceholder'");
    target.mShowQrCode = Utils.findRequiredView(source, R.id.show_qr_code, "field 'mShowQrCode'");
    target.mShowQrCodeLabel = Utils.findRequiredViewAsType(source, R.id.show_qr_code_label, "field 'mShowQrCodeLabel'", TextView.class);
    target.mShowQrCodeArrow = Utils.findRequiredViewAsType(source, R.id.show_qr_code_arrow, "field 'mShowQrCodeArrow'", ImageView.class);
    target.mManageBooking = Utils.findRequiredView(source, R.id.manage_booking, "field 'mManageBooking'");
  }

  /**
   * Releases every field that the constructor set.
   */
  @Override
  public void unbind() {
    ParkingDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated call fails at the check above.
    this.target = null;

    // Setting each field to null drops the fragment's references into the old view tree.
    target.mLayout = null;
    target.mBlocker = null;
    target.mBarcodeWrap = null;
    target.mBarcode = null;
    target.mBarcodePrologue = null;
    target.mBarcodeEpilogue = null;
    target.mScrollView = null;
    target.mBookingReference = null;
    target.mCarPark = null;
    target.mTerminal = null;
    target.mEntryTime = null;
    target.mEntryDate = null;
    target.mExitTime = null;
    target.mExitDate = null;
    target.mNewLabel = null;
    target.mLicencePlate = null;
    target.mQrCodeWrap = null;
    target.mQrCode = null;
    target.mQrCodePrompt = null;
    target.mQrCodePlaceholder = null;
    target.mShowQrCode = null;
    target.mShowQrCodeLabel = null;
    target.mShowQrCodeArrow = null;
    target.mManageBooking = null;
  }
}
