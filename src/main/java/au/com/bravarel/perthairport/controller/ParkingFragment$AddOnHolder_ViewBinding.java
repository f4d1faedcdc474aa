/*
 * Attaches an add-on row holder to the widgets inside its row layout and later detaches them. The
 * constructor looks up seven views in the given row by id and stores each one in a field of the
 * holder. unbind empties the same seven fields and can run only once per binding object.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public final class ParkingFragment$AddOnHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. It becomes null after unbind, which is how a second unbind call is
   * detected.
   */
  private ParkingFragment.AddOnHolder target;

  public ParkingFragment$AddOnHolder_ViewBinding(ParkingFragment.AddOnHolder target, View view) {
    this.target = target;

    // Each required lookup throws IllegalStateException if the id is missing, or if the view found
    // is not of the given class. The quoted text names the field in that error. If a lookup fails,
    // fields assigned before it stay set.
    target.mIcon = Utils.findRequiredViewAsType(view, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(view, au.com.perthairport.perthairport.R.id.name, "field 'mName'", TextView.class);
    target.mBulletPoint1 = Utils.findRequiredViewAsType(view, au.com.perthairport.perthairport.R.id.bullet_point_1, "field 'mBulletPoint1'", TextView.class);
    target.mBulletPoint2 = Utils.findRequiredViewAsType(view, au.com.perthairport.perthairport.R.id.bullet_point_2, "field 'mBulletPoint2'", TextView.class);
    target.mPrice = Utils.findRequiredViewAsType(view, au.com.perthairport.perthairport.R.id.price, "field 'mPrice'", TextView.class);
    target.mTotal = Utils.findRequiredViewAsType(view, au.com.perthairport.perthairport.R.id.total, "field 'mTotal'", TextView.class);
    // Stored as a plain View, so any widget type with this id is accepted.
    target.mSelect = Utils.findRequiredView(view, au.com.perthairport.perthairport.R.id.select, "field 'mSelect'");
  }

  @Override
  public void unbind() {
    ParkingFragment.AddOnHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind fails at the check above.
    this.target = null;

    target.mIcon = null;
    target.mName = null;
    target.mBulletPoint1 = null;
    target.mBulletPoint2 = null;
    target.mPrice = null;
    target.mTotal = null;
    target.mSelect = null;
  }
}
