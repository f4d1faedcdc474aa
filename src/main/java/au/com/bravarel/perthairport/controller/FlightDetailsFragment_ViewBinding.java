/*
 * Connects each view field of FlightDetailsFragment to its view in an inflated layout, and later
 * releases those references. The constructor looks up 22 ids in the source view, and unbind nulls
 * the same 22 fields and forgets the fragment. The two steps must run in that order, and unbind
 * may run only once.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FlightDetailsFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which marks the binding as spent.
     */
    private FlightDetailsFragment target;

    /**
     * Any missing id makes the lookup fail with an error that names the field string given. The
     * AsType lookups also check that the view is a TextView, while plain View fields need no type
     * check.
     */
    public FlightDetailsFragment_ViewBinding(FlightDetailsFragment target, View source) {
        this.target = target;

        target.mError = Utils.findRequiredView(source, R.id.error, "field 'mError'");
        target.mContent = Utils.findRequiredView(source, R.id.content, "field 'mContent'");
        target.mAirlineName = Utils.findRequiredViewAsType(source, R.id.airline_name, "field 'mAirlineName'", TextView.class);
        target.mFlightCode = Utils.findRequiredViewAsType(source, R.id.flight_code, "field 'mFlightCode'", TextView.class);
        target.mDepartureAirport = Utils.findRequiredViewAsType(source, R.id.departure_airport, "field 'mDepartureAirport'", TextView.class);
        target.mDepartureCity = Utils.findRequiredViewAsType(source, R.id.departure_city, "field 'mDepartureCity'", TextView.class);
        target.mArrivalAirport = Utils.findRequiredViewAsType(source, R.id.arrival_airport, "field 'mArrivalAirport'", TextView.class);
        target.mArrivalCity = Utils.findRequiredViewAsType(source, R.id.arrival_city, "field 'mArrivalCity'", TextView.class);
        target.mDepartureCity2 = Utils.findRequiredViewAsType(source, R.id.departure_city_2, "field 'mDepartureCity2'", TextView.class);
        target.mDepartureStatus = Utils.findRequiredViewAsType(source, R.id.departure_status, "field 'mDepartureStatus'", TextView.class);
        target.mDepartureTime = Utils.findRequiredViewAsType(source, R.id.departure_time, "field 'mDepartureTime'", TextView.class);
        target.mDepartureDate = Utils.findRequiredViewAsType(source, R.id.departure_date, "field 'mDepartureDate'", TextView.class);
        target.mTerminalWrap = Utils.findRequiredView(source, R.id.terminal_wrap, "field 'mTerminalWrap'");
        target.mTerminal = Utils.findRequiredViewAsType(source, R.id.terminal, "field 'mTerminal'", TextView.class);
        target.mGateGroup = Utils.findRequiredView(source, R.id.gate_group, "field 'mGateGroup'");
        target.mGate = Utils.findRequiredViewAsType(source, R.id.gate, "field 'mGate'", TextView.class);
        target.mArrivalCity2 = Utils.findRequiredViewAsType(source, R.id.arrival_city_2, "field 'mArrivalCity2'", TextView.class);
        target.mArrivalStatus = Utils.findRequiredViewAsType(source, R.id.arrival_status, "field 'mArrivalStatus'", TextView.class);
        target.mArrivalTime = Utils.findRequiredViewAsType(source, R.id.arrival_time, "field 'mArrivalTime'", TextView.class);
        target.mArrivalDate = Utils.findRequiredViewAsType(source, R.id.arrival_date, "field 'mArrivalDate'", TextView.class);
        target.mWatchFlight = Utils.findRequiredView(source, R.id.watch_flight, "field 'mWatchFlight'");
        target.mReturnFlight = Utils.findRequiredView(source, R.id.return_flight, "field 'mReturnFlight'");
    }

    @Override
    public void unbind() {
        FlightDetailsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mError = null;
        target.mContent = null;
        target.mAirlineName = null;
        target.mFlightCode = null;
        target.mDepartureAirport = null;
        target.mDepartureCity = null;
        target.mArrivalAirport = null;
        target.mArrivalCity = null;
        target.mDepartureCity2 = null;
        target.mDepartureStatus = null;
        target.mDepartureTime = null;
        target.mDepartureDate = null;
        target.mTerminalWrap = null;
        target.mTerminal = null;
        target.mGateGroup = null;
        target.mGate = null;
        target.mArrivalCity2 = null;
        target.mArrivalStatus = null;
        target.mArrivalTime = null;
        target.mArrivalDate = null;
        target.mWatchFlight = null;
        target.mReturnFlight = null;
    }
}
