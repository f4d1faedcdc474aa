/*
 * Attaches an upgrade row holder to its row's widgets and releases them afterwards. The
 * constructor resolves seven ids against the row view and stores the views in the holder. unbind
 * clears those seven fields; it may succeed only once per binding object.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public final class ParkingFragment$UpgradeHolder_ViewBinding implements Unbinder {
  /**
   * A null value here means unbind has already run.
   */
  private ParkingFragment.UpgradeHolder target;

  public ParkingFragment$UpgradeHolder_ViewBinding(ParkingFragment.UpgradeHolder target, View view) {
    this.target = target;

    // The first six lookups check the view's class and throw IllegalStateException on a wrong type
    // or a missing id. The message cites the quoted field name.
    target.mIcon = Utils.findRequiredViewAsType(view, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(view, au.com.perthairport.perthairport.R.id.name, "field 'mName'", TextView.class);
    target.mBulletPoint1 = Utils.findRequiredViewAsType(view, au.com.perthairport.perthairport.R.id.bullet_point_1, "field 'mBulletPoint1'", TextView.class);
    target.mBulletPoint2 = Utils.findRequiredViewAsType(view, au.com.perthairport.perthairport.R.id.bullet_point_2, "field 'mBulletPoint2'", TextView.class);
    target.mPrice = Utils.findRequiredViewAsType(view, au.com.perthairport.perthairport.R.id.price, "field 'mPrice'", TextView.class);
    target.mTotal = Utils.findRequiredViewAsType(view, au.com.perthairport.perthairport.R.id.total, "field 'mTotal'", TextView.class);
    // Only existence is checked for mSelect, because it is kept as a plain View.
    target.mSelect = Utils.findRequiredView(view, au.com.perthairport.perthairport.R.id.select, "field 'mSelect'");
  }

  @Override
  public void unbind() {
    ParkingFragment.UpgradeHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated call stops at the null check above.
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
