/*
 * Binds ParkingPromptCardHolder's savings text and booking control to views under source, and
 * nulls both on unbind.
 */
package au.com.bravarel.perthairport.view.cards;

import android.view.View;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds ParkingPromptCardHolder's fields to the card_parking_prompt views by id.
 */
public class ParkingPromptCardHolder_ViewBinding implements Unbinder {
  private ParkingPromptCardHolder target;

  public ParkingPromptCardHolder_ViewBinding(ParkingPromptCardHolder target, View source) {
    this.target = target;

    target.mSavingsText = Utils.findRequiredViewAsType(source, R.id.savings_text, "field 'mSavingsText'", TextView.class);
    // mMakeBooking is bound to the book_parking id. It is taken as a plain View, so any view type
    // fits.
    target.mMakeBooking = Utils.findRequiredView(source, R.id.book_parking, "field 'mMakeBooking'");
  }

  @Override
  public void unbind() {
    ParkingPromptCardHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSavingsText = null;
    target.mMakeBooking = null;
  }
}
