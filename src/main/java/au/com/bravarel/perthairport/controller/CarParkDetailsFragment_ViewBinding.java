/*
 * Connects CarParkDetailsFragment's two bound fields to views found in its inflated layout and
 * clears them again on unbind.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CarParkDetailsFragment_ViewBinding implements Unbinder {
  private CarParkDetailsFragment target;

  public CarParkDetailsFragment_ViewBinding(CarParkDetailsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type.
    target.mFeatures = Utils.findRequiredViewAsType(source, R.id.features, "field 'mFeatures'", LinearLayout.class);
    target.mMap = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMap'", ImageView.class);
  }

  @Override
  public void unbind() {
    CarParkDetailsFragment target = this.target;
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views.
    target.mFeatures = null;
    target.mMap = null;
  }
}
