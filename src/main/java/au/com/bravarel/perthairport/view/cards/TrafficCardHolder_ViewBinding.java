/*
 * Looks up each of the four views a TrafficCardHolder needs by id, casts it to the field's type
 * and stores it on the holder; unbind clears those fields again.
 */
package au.com.bravarel.perthairport.view.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.bravarel.perthairport.view.LoadingPlane;
import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public final class TrafficCardHolder_ViewBinding implements Unbinder {
  private TrafficCardHolder target;

  public TrafficCardHolder_ViewBinding(TrafficCardHolder target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType fails with a message naming the field if the id is
    // missing or the view has another type.
    target.mLoadingPlane = Utils.findRequiredViewAsType(source, R.id.loading_plane, "field 'mLoadingPlane'", LoadingPlane.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mJourneyTime = Utils.findRequiredViewAsType(source, R.id.journey_time, "field 'mJourneyTime'", TextView.class);
    target.mIncidents = Utils.findRequiredViewAsType(source, R.id.incidents, "field 'mIncidents'", TextView.class);
  }

  @Override
  public void unbind() {
    TrafficCardHolder target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingPlane = null;
    target.mImage = null;
    target.mJourneyTime = null;
    target.mIncidents = null;
  }
}
