/*
 * Ties ParkingLocationCardHolder's title, text, dismiss control, map and map group to views under
 * source, and releases them on unbind.
 */
package au.com.bravarel.perthairport.view.cards;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;

/**
 * Binds ParkingLocationCardHolder's fields to the card_parking_location views by id.
 */
public class ParkingLocationCardHolder_ViewBinding implements Unbinder {
  private ParkingLocationCardHolder target;

  public ParkingLocationCardHolder_ViewBinding(ParkingLocationCardHolder target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // mText and mDismiss are fetched as plain views, so their view types are not checked here.
    target.mText = Utils.findRequiredView(source, R.id.text, "field 'mText'");
    target.mDismiss = Utils.findRequiredView(source, R.id.dismiss, "field 'mDismiss'");
    // Must be a Google Play services MapView; any other view under this id fails the bind.
    target.mMap = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMap'", MapView.class);
    target.mMapGroup = Utils.findRequiredViewAsType(source, R.id.map_group, "field 'mMapGroup'", Group.class);
  }

  @Override
  public void unbind() {
    ParkingLocationCardHolder target = this.target;
    // Calling unbind twice on one binding throws here, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mText = null;
    target.mDismiss = null;
    target.mMap = null;
    target.mMapGroup = null;
  }
}
