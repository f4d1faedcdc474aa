/*
 * Looks up eleven views of a FlightSearchFragment layout by id, stores them in the fragment's
 * fields, and sets those fields back to null on unbind. The constructor must run on an inflated
 * layout, because each required lookup throws if the id is absent, and each typed lookup also
 * throws if the view is not of the given class. A binding can be unbound once only.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.bravarel.perthairport.view.ClearableFontAutoCompleteTextView;
import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FlightSearchFragment_ViewBinding implements Unbinder
{
    /**
     * Set until unbind; null afterwards marks the binding as cleared.
     */
    private FlightSearchFragment target;

    public FlightSearchFragment_ViewBinding(FlightSearchFragment target, View source)
    {
        this.target = target;

        // The quoted description only appears in the error raised when this lookup fails; the
        // typed form also casts, so search_query must be a ClearableFontAutoCompleteTextView in
        // every layout used.
        target.mSearchQuery = Utils.findRequiredViewAsType(source, R.id.search_query, "field 'mSearchQuery'", ClearableFontAutoCompleteTextView.class);
        target.mFlightCodeSearchWrap = Utils.findRequiredView(source, R.id.flight_code_search_wrap, "field 'mFlightCodeSearchWrap'");
        target.mFlightCodeSearch = Utils.findRequiredViewAsType(source, R.id.flight_code_search, "field 'mFlightCodeSearch'", TextView.class);
        target.mAdButtons = Utils.findRequiredView(source, R.id.ad_buttons, "field 'mAdButtons'");
        target.mDepartures = Utils.findRequiredView(source, R.id.departures, "field 'mDepartures'");
        target.mArrivals = Utils.findRequiredView(source, R.id.arrivals, "field 'mArrivals'");
        target.mDateLayoutWrap = Utils.findRequiredView(source, R.id.date_layout_wrap, "field 'mDateLayoutWrap'");
        target.mDateLayout = Utils.findRequiredView(source, R.id.date_layout, "field 'mDateLayout'");
        target.mDateView = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDateView'", TextView.class);
        target.mSearchResults = Utils.findRequiredViewAsType(source, R.id.search_results, "field 'mSearchResults'", ListView.class);
        target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    }

    @Override
    public void unbind()
    {
        FlightSearchFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields means a second unbind hits the check above and throws
        // instead of running again.
        this.target = null;

        // Dropping the references lets the views be collected while the fragment object itself
        // stays alive.
        target.mSearchQuery = null;
        target.mFlightCodeSearchWrap = null;
        target.mFlightCodeSearch = null;
        target.mAdButtons = null;
        target.mDepartures = null;
        target.mArrivals = null;
        target.mDateLayoutWrap = null;
        target.mDateLayout = null;
        target.mDateView = null;
        target.mSearchResults = null;
        target.mEmptyView = null;
    }
}
