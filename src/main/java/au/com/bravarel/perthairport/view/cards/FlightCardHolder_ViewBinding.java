/*
 * Connects a FlightCardHolder to the sixteen views it fills, by looking each one up by id in the
 * card layout, and clears all sixteen references again when unbind is called.
 */
package au.com.bravarel.perthairport.view.cards;

import android.view.View;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FlightCardHolder_ViewBinding implements Unbinder {
	private FlightCardHolder target;

	public FlightCardHolder_ViewBinding(FlightCardHolder target, View source) {
		this.target = target;

		// findRequiredView and findRequiredViewAsType throw if the id is missing from the layout,
		// or if the view has the wrong type, so card_flight must contain every one of these ids.
		target.mDismiss = Utils.findRequiredView(source, R.id.dismiss, "field 'mDismiss'");
		target.mAirline = Utils.findRequiredViewAsType(source, R.id.airline, "field 'mAirline'", TextView.class);
		target.mFlightCode = Utils.findRequiredViewAsType(source, R.id.flight_code, "field 'mFlightCode'", TextView.class);
		target.mDepartureCityCode = Utils.findRequiredViewAsType(source, R.id.departure_city_code, "field 'mDepartureCityCode'", TextView.class);
		target.mDepartureCity = Utils.findRequiredViewAsType(source, R.id.departure_city, "field 'mDepartureCity'", TextView.class);
		target.mDepartureStatus = Utils.findRequiredViewAsType(source, R.id.departure_status, "field 'mDepartureStatus'", TextView.class);
		target.mDepartureTime = Utils.findRequiredViewAsType(source, R.id.departure_time, "field 'mDepartureTime'", TextView.class);
		target.mDepartureDate = Utils.findRequiredViewAsType(source, R.id.departure_date, "field 'mDepartureDate'", TextView.class);
		target.mArrivalCityCode = Utils.findRequiredViewAsType(source, R.id.arrival_city_code, "field 'mArrivalCityCode'", TextView.class);
		target.mArrivalCity = Utils.findRequiredViewAsType(source, R.id.arrival_city, "field 'mArrivalCity'", TextView.class);
		target.mArrivalStatus = Utils.findRequiredViewAsType(source, R.id.arrival_status, "field 'mArrivalStatus'", TextView.class);
		target.mArrivalTime = Utils.findRequiredViewAsType(source, R.id.arrival_time, "field 'mArrivalTime'", TextView.class);
		target.mArrivalDate = Utils.findRequiredViewAsType(source, R.id.arrival_date, "field 'mArrivalDate'", TextView.class);
		target.mTerminal = Utils.findRequiredViewAsType(source, R.id.terminal, "field 'mTerminal'", TextView.class);
		// The gate group and the dismiss control are looked up as plain views because the holder
		// only clicks them or changes their visibility.
		target.mGateGroup = Utils.findRequiredView(source, R.id.gate_group, "field 'mGateGroup'");
		target.mGate = Utils.findRequiredViewAsType(source, R.id.gate, "field 'mGate'", TextView.class);
	}

	@Override
	public void unbind() {
		FlightCardHolder target = this.target;
		// A second unbind throws, because the first call already cleared the target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Each field is set to null, so the holder no longer refers to the card's views.
		target.mDismiss = null;
		target.mAirline = null;
		target.mFlightCode = null;
		target.mDepartureCityCode = null;
		target.mDepartureCity = null;
		target.mDepartureStatus = null;
		target.mDepartureTime = null;
		target.mDepartureDate = null;
		target.mArrivalCityCode = null;
		target.mArrivalCity = null;
		target.mArrivalStatus = null;
		target.mArrivalTime = null;
		target.mArrivalDate = null;
		target.mTerminal = null;
		target.mGateGroup = null;
		target.mGate = null;
	}
}
