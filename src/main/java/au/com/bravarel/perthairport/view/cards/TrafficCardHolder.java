/*
 * Fills a traffic card from a TrafficCardInfo. The leg durations of the first route become a
 * journey time, and the route incident count becomes a worded sentence. Both are shown as HTML,
 * and a tap on the card is passed to the listener. setListener must be called with a
 * TrafficCardHolder.Listener before the card is tapped, since the click handler reads mListener
 * only at tap time.
 */
package au.com.bravarel.perthairport.view.cards;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.bravarel.perthairport.App;
import au.com.bravarel.perthairport.universal.Directions;
import au.com.bravarel.perthairport.universal.cards.CardInfoBase;
import au.com.bravarel.perthairport.universal.cards.TrafficCardInfo;
import au.com.bravarel.perthairport.view.LoadingPlane;
import au.com.perthairport.perthairport.R;

import app.util.CalendarUtil;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

public final class TrafficCardHolder extends CardAdapter.CardHolder {
    @BindView(R.id.loading_plane)
    LoadingPlane mLoadingPlane;

    @BindView(R.id.image)
    ImageView mImage;

    @BindView(R.id.journey_time)
    TextView mJourneyTime;

    @BindView(R.id.incidents)
    TextView mIncidents;

    private Listener mListener;

    public TrafficCardHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(CardInfoBase cardInfo) {
        TrafficCardInfo trafficCardInfo = (TrafficCardInfo) cardInfo;
        Directions directions = trafficCardInfo.directions;
        // Without directions only the spinner is stopped; no text, visibility or click handler is
        // set.
        if (directions == null) {
            mLoadingPlane.stopSpin();
            return;
        }

        double duration = 0;
        // Requires at least one route; each leg value is added as seconds, e.g. legs of 600 and
        // 900 give 1500.
        for (Directions.Route.Leg leg : directions.routes.get(0).legs) {
            duration += leg.duration.value.doubleValue();
        }

        Calendar start = CalendarUtil.now();
        Calendar end = (Calendar) start.clone();
        // The cast to int drops any fraction of a second before the span from now to end is
        // formatted, so 1500.7 becomes 1500.
        end.add(Calendar.SECOND, (int) duration);

        String journeyTimeFormat = App.getInstance().getString(R.string.traffic_journey_time);
        String journeyTimeDescription = CalendarUtil.formatDuration(start, end);

        mJourneyTime.setText(Html.fromHtml(String.format(journeyTimeFormat, journeyTimeDescription)));
        String trafficIncidentsDescription;
        Context context = App.getInstance();
        int incidentsCount = trafficCardInfo.routeIncidents.size();
        // One incident has its own string; 0 to 9 take a word from the array (3 gives "three", 0
        // gives "no"), and 10 or more pass the number itself, e.g. 12.
        if(incidentsCount == 1) {
            trafficIncidentsDescription = context.getString(R.string.traffic_num_incidents_eq_1);
        } else if(incidentsCount < 10) {
            String[] words = { "no", "", "two", "three", "four", "five", "six", "seven", "eight", "nine" };
            trafficIncidentsDescription = String.format(context.getString(R.string.traffic_num_incidents_lt_10), words[incidentsCount]);
        } else {
            trafficIncidentsDescription = String.format(context.getString(R.string.traffic_num_incidents_ge_10), incidentsCount);
        }
        mIncidents.setVisibility(View.VISIBLE);
        mIncidents.setText(Html.fromHtml(trafficIncidentsDescription));
        itemView.setOnClickListener((view) -> mListener.onDisplayTraffic(trafficCardInfo));
        fadeToContent();
    }

    @Override
    public void setListener(CardAdapter.CardHolder.Listener listener) {
        // Throws ClassCastException unless the listener implements this holder's own Listener.
        mListener = (Listener) listener;
    }

    public interface Listener extends CardAdapter.CardHolder.Listener {
        void onDisplayTraffic(TrafficCardInfo cardInfo);
    }
}
