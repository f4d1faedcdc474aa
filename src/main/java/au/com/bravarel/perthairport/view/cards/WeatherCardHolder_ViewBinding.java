/*
 * Binds the nine views of a WeatherCardHolder, by id, into the matching fields: the spinner, plus
 * city, icon, date and summary for both origin and destination. unbind clears the same fields so
 * the holder no longer refers to those views.
 */
package au.com.bravarel.perthairport.view.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.bravarel.perthairport.view.LoadingPlane;
import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public final class WeatherCardHolder_ViewBinding implements Unbinder {
  private WeatherCardHolder target;

  public WeatherCardHolder_ViewBinding(WeatherCardHolder target, View source) {
    this.target = target;

    // Each lookup fails with a message naming the field when the id is absent from the source view
    // or the view has a different type, so the layout must supply all nine.
    target.mLoadingPlane = Utils.findRequiredViewAsType(source, R.id.loading_plane, "field 'mLoadingPlane'", LoadingPlane.class);
    target.mOriginCity = Utils.findRequiredViewAsType(source, R.id.origin_city, "field 'mOriginCity'", TextView.class);
    target.mOriginIcon = Utils.findRequiredViewAsType(source, R.id.origin_icon, "field 'mOriginIcon'", ImageView.class);
    target.mOriginDate = Utils.findRequiredViewAsType(source, R.id.origin_date, "field 'mOriginDate'", TextView.class);
    target.mOriginSummary = Utils.findRequiredViewAsType(source, R.id.origin_summary, "field 'mOriginSummary'", TextView.class);
    target.mDestinationCity = Utils.findRequiredViewAsType(source, R.id.destination_city, "field 'mDestinationCity'", TextView.class);
    target.mDestinationIcon = Utils.findRequiredViewAsType(source, R.id.destination_icon, "field 'mDestinationIcon'", ImageView.class);
    target.mDestinationDate = Utils.findRequiredViewAsType(source, R.id.destination_date, "field 'mDestinationDate'", TextView.class);
    target.mDestinationSummary = Utils.findRequiredViewAsType(source, R.id.destination_summary, "field 'mDestinationSummary'", TextView.class);
  }

  @Override
  public void unbind() {
    WeatherCardHolder target = this.target;
    // Unbinding is one-shot: target is nulled first, so a repeat call throws instead of clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingPlane = null;
    target.mOriginCity = null;
    target.mOriginIcon = null;
    target.mOriginDate = null;
    target.mOriginSummary = null;
    target.mDestinationCity = null;
    target.mDestinationIcon = null;
    target.mDestinationDate = null;
    target.mDestinationSummary = null;
  }
}
