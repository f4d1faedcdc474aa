/*
 * Attaches a car park row holder to the nine widgets in its row and detaches them again. The
 * constructor fills the holder's fields by id lookups in the row view. unbind nulls those same
 * nine fields once; calling it again throws. Compared with the add-on and upgrade rows, this row
 * adds the original-price, savings and learn-more views and has no total.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public final class ParkingFragment$CarParkHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind. A null value marks the binding as already
   * released.
   */
  private ParkingFragment.CarParkHolder target;

  public ParkingFragment$CarParkHolder_ViewBinding(ParkingFragment.CarParkHolder target, View view) {
    this.target = target;

    // A missing id, or a view of the wrong class, throws IllegalStateException naming the quoted
    // field. Earlier assignments are not rolled back.
    target.mIcon = Utils.findRequiredViewAsType(view, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(view, au.com.perthairport.perthairport.R.id.name, "field 'mName'", TextView.class);
    target.mBulletPoint1 = Utils.findRequiredViewAsType(view, au.com.perthairport.perthairport.R.id.bullet_point_1, "field 'mBulletPoint1'", TextView.class);
    target.mBulletPoint2 = Utils.findRequiredViewAsType(view, au.com.perthairport.perthairport.R.id.bullet_point_2, "field 'mBulletPoint2'", TextView.class);
    target.mPrice = Utils.findRequiredViewAsType(view, au.com.perthairport.perthairport.R.id.price, "field 'mPrice'", TextView.class);
    target.mOriginalPrice = Utils.findRequiredViewAsType(view, au.com.perthairport.perthairport.R.id.original_price, "field 'mOriginalPrice'", TextView.class);
    target.mSavings = Utils.findRequiredViewAsType(view, au.com.perthairport.perthairport.R.id.savings, "field 'mSavings'", TextView.class);
    // mLearnMore and mSelect are fetched without a type check, so only their presence is required.
    target.mLearnMore = Utils.findRequiredView(view, au.com.perthairport.perthairport.R.id.learn_more, "field 'mLearnMore'");
    target.mSelect = Utils.findRequiredView(view, au.com.perthairport.perthairport.R.id.select, "field 'mSelect'");
  }

  @Override
  public void unbind() {
    ParkingFragment.CarParkHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first makes any later unbind throw instead of clearing again.
    this.target = null;

    // Nulling each field leaves the holder with no reference to the row's views.
    target.mIcon = null;
    target.mName = null;
    target.mBulletPoint1 = null;
    target.mBulletPoint2 = null;
    target.mPrice = null;
    target.mOriginalPrice = null;
    target.mSavings = null;
    target.mLearnMore = null;
    target.mSelect = null;
  }
}
