/*
 * Fills the card holder's view fields from an inflated card view and clears them again on unbind.
 * The constructor looks up each view by id under source. unbind nulls the same fields, so the
 * holder stops referring to those views. A binding can be unbound only once.
 */
package au.com.bravarel.perthairport.view.cards;

import android.view.View;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds ParkingBookingCardHolder's fields to the card_parking_booking views by id.
 */
public class ParkingBookingCardHolder_ViewBinding implements Unbinder {
  private ParkingBookingCardHolder target;

  public ParkingBookingCardHolder_ViewBinding(ParkingBookingCardHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is missing under
    // source or its view is not a TextView. A layout change therefore fails here, at bind time.
    target.mBookingReference = Utils.findRequiredViewAsType(source, R.id.booking_reference, "field 'mBookingReference'", TextView.class);
    target.mCarPark = Utils.findRequiredViewAsType(source, R.id.car_park, "field 'mCarPark'", TextView.class);
    target.mTerminal = Utils.findRequiredViewAsType(source, R.id.terminal, "field 'mTerminal'", TextView.class);
    target.mEntryTime = Utils.findRequiredViewAsType(source, R.id.entry_time, "field 'mEntryTime'", TextView.class);
    target.mEntryDate = Utils.findRequiredViewAsType(source, R.id.entry_date, "field 'mEntryDate'", TextView.class);
    target.mExitTime = Utils.findRequiredViewAsType(source, R.id.exit_time, "field 'mExitTime'", TextView.class);
    target.mExitDate = Utils.findRequiredViewAsType(source, R.id.exit_date, "field 'mExitDate'", TextView.class);
    // mDismiss needs only a plain View, so any view type may carry this id.
    target.mDismiss = Utils.findRequiredView(source, R.id.dismiss, "field 'mDismiss'");
  }

  @Override
  public void unbind() {
    ParkingBookingCardHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBookingReference = null;
    target.mCarPark = null;
    target.mTerminal = null;
    target.mEntryTime = null;
    target.mEntryDate = null;
    target.mExitTime = null;
    target.mExitDate = null;
    target.mDismiss = null;
  }
}
