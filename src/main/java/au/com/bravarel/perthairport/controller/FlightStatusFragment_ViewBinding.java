/*
 * Looks up the five views that FlightStatusFragment uses by id, stores them in its fields, and
 * nulls them on unbind. A missing id or a view of the wrong class makes the constructor throw, so
 * the layout must contain all five. Unbind may run only once.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.widget.ListView;

import au.com.bravarel.helpers.android.view.FontTextView;
import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FlightStatusFragment_ViewBinding implements Unbinder
{
    private FlightStatusFragment target;

    /**
     * Must run after the layout is inflated, because onCreateView uses these fields straight away.
     */
    public FlightStatusFragment_ViewBinding(FlightStatusFragment target, View source)
    {
        this.target = target;

        target.mDepartures = Utils.findRequiredView(source, R.id.departures, "field 'mDepartures'");
        target.mArrivals = Utils.findRequiredView(source, R.id.arrivals, "field 'mArrivals'");
        target.mFlightsList = Utils.findRequiredViewAsType(source, R.id.flights_list, "field 'mFlightsList'", ListView.class);
        target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
        target.mLastUpdate = Utils.findRequiredViewAsType(source, R.id.last_update, "field 'mLastUpdate'", FontTextView.class);
    }

    @Override
    public void unbind()
    {
        FlightStatusFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind throw at the check above.
        this.target = null;

        target.mDepartures = null;
        target.mArrivals = null;
        target.mFlightsList = null;
        target.mEmptyView = null;
        target.mLastUpdate = null;
    }
}
