/*
 * Connects a TrafficFragment to the views of its inflated layout and later releases them. The
 * constructor looks each view up in source by id and assigns it straight into the fragment's
 * fields, so those fields must be reachable from this package. unbind clears the same fields so
 * the fragment holds no views once its layout is gone. An instance binds one target, and unbind
 * may run only once.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class TrafficFragment_ViewBinding implements Unbinder {
    private TrafficFragment target;

    /**
     * Each lookup fails with the quoted field description when the id is absent from source or,
     * for typed lookups, when the view is of another class; the tab host and tab widget use the
     * framework's android.R ids rather than app ids.
     */
    public TrafficFragment_ViewBinding(TrafficFragment target, View source) {
        this.target = target;

        target.mSlider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'mSlider'", SlidingUpPanelLayout.class);
        // findRequiredView without a type returns a plain View, with no cast.
        target.mMapWrap = Utils.findRequiredView(source, R.id.map_wrap, "field 'mMapWrap'");
        target.mTabHost = Utils.findRequiredViewAsType(source, android.R.id.tabhost, "field 'mTabHost'", TabHost.class);
        target.mTabs = Utils.findRequiredViewAsType(source, android.R.id.tabs, "field 'mTabs'", TabWidget.class);
        target.mToggleContent = Utils.findRequiredViewAsType(source, R.id.toggle_list, "field 'mToggleContent'", TextView.class);
        target.mRouteIncidents = Utils.findRequiredViewAsType(source, R.id.route_incidents, "field 'mRouteIncidents'", RecyclerView.class);
        target.mAllIncidents = Utils.findRequiredViewAsType(source, R.id.all_incidents, "field 'mAllIncidents'", RecyclerView.class);
        target.mDetailsWrap = Utils.findRequiredView(source, R.id.details_wrap, "field 'mDetailsWrap'");
        target.mCloseDetails = Utils.findRequiredView(source, R.id.close_details, "field 'mCloseDetails'");
        target.mIncidentDetails = Utils.findRequiredViewAsType(source, R.id.incident_details, "field 'mIncidentDetails'", TextView.class);
        target.mStartedWrap = Utils.findRequiredView(source, R.id.started_wrap, "field 'mStartedWrap'");
        target.mStarted = Utils.findRequiredViewAsType(source, R.id.started, "field 'mStarted'", TextView.class);
        target.mLastUpdatedWrap = Utils.findRequiredView(source, R.id.last_updated_wrap, "field 'mLastUpdatedWrap'");
        target.mLastUpdated = Utils.findRequiredViewAsType(source, R.id.last_updated, "field 'mLastUpdated'", TextView.class);
    }

    @Override
    public void unbind() {
        TrafficFragment target = this.target;
        // A second call finds target already null and throws, so the bindings are cleared exactly
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The reference is dropped before the fields are cleared, so this binder no longer keeps
        // the fragment reachable.
        this.target = null;

        target.mSlider = null;
        target.mMapWrap = null;
        target.mTabHost = null;
        target.mTabs = null;
        target.mToggleContent = null;
        target.mRouteIncidents = null;
        target.mAllIncidents = null;
        target.mDetailsWrap = null;
        target.mCloseDetails = null;
        target.mIncidentDetails = null;
        target.mStartedWrap = null;
        target.mStarted = null;
        target.mLastUpdatedWrap = null;
        target.mLastUpdated = null;
    }
}
