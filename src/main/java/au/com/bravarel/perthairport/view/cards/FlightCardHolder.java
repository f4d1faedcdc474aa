/*
 * Displays one followed flight on a card: airline, flight code, departure and arrival airports,
 * statuses, times, terminal and gate. Taps on the card or its dismiss control go to a listener
 * that the adapter sets. While the card is attached to the window, a repeating task refreshes the
 * flight progress indicator once a minute, and it stops when the card is detached. The progress
 * task reads the flight stored by bind, so bind runs before the card is attached.
 */
package au.com.bravarel.perthairport.view.cards;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import au.com.bravarel.perthairport.App;
import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.bravarel.perthairport.universal.cards.CardInfoBase;
import au.com.bravarel.perthairport.universal.cards.FlightCardInfo;
import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DateFormat;
import java.util.Calendar;

import app.airport.FlightProgressHelper;
import app.airport.FlightStatusColors;
import app.util.DateFormatUtil;

public class FlightCardHolder extends CardAdapter.CardHolder {
	public interface Listener extends CardAdapter.CardHolder.Listener {
		void onStopFollowing(FlightCardInfo info);
		void onDisplayDetails(FlightCardInfo info);
	}

	@BindView(R.id.dismiss)
	View mDismiss;

	@BindView(R.id.airline)
	TextView mAirline;
	@BindView(R.id.flight_code)
	TextView mFlightCode;
	@BindView(R.id.departure_city_code)
	TextView mDepartureCityCode;
	@BindView(R.id.departure_city)
	TextView mDepartureCity;
	@BindView(R.id.departure_status)
	TextView mDepartureStatus;
	@BindView(R.id.departure_time)
	TextView mDepartureTime;
	@BindView(R.id.departure_date)
	TextView mDepartureDate;
	@BindView(R.id.arrival_city_code)
	TextView mArrivalCityCode;
	@BindView(R.id.arrival_city)
	TextView mArrivalCity;
	@BindView(R.id.arrival_status)
	TextView mArrivalStatus;
	@BindView(R.id.arrival_time)
	TextView mArrivalTime;
	@BindView(R.id.arrival_date)
	TextView mArrivalDate;
	@BindView(R.id.terminal)
	TextView mTerminal;
	@BindView(R.id.gate_group)
	View mGateGroup;
	@BindView(R.id.gate)
	TextView mGate;

	private FlightCardHolder.Listener mListener;
	/**
	 * Posts to the looper of the thread that creates the holder, which is the UI thread during
	 * RecyclerView inflation.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Kept so that the progress updater and the status colours use the flight from the most recent
	 * bind.
	 */
	private FlightModel mFlight;

	public FlightCardHolder(View itemView) {
		super(itemView);
		ButterKnife.bind(this, itemView);

		// Set FlightProgress colors.
		FlightProgressHelper.setProgressColor(itemView, ContextCompat.getColor(
			itemView.getContext(), R.color.appPrimaryColor));
	}

	@Override
	public void bind(CardInfoBase info) {
		FlightCardInfo mFlightCardInfo = (FlightCardInfo) info;

		mFlight = mFlightCardInfo.flight;

		// The click listeners are set again on every bind so they capture the current card info
		// and not the item this recycled view showed before.
		itemView.setOnClickListener((View view) -> {
			mListener.onDisplayDetails(mFlightCardInfo);
		});

		mDismiss.setOnClickListener((View view) -> {
			mListener.onStopFollowing(mFlightCardInfo);
		});

		mAirline.setText(mFlightCardInfo.flight.airline.name);
		mFlightCode.setText(mFlightCardInfo.flight.getFlightCode());

		mDepartureCityCode.setText(mFlightCardInfo.flight.departureAirport.cityCode);
		mDepartureCity.setText(mFlightCardInfo.flight.departureAirport.city);

		String status;
		status = mFlightCardInfo.flight.getStatusString(false);
		// An empty status hides the label but keeps its space, so the rest of the row stays in
		// place.
		if (status.isEmpty()) {
			mDepartureStatus.setVisibility(View.INVISIBLE);
		}
		else {
			mDepartureStatus.setVisibility(View.VISIBLE);
			mDepartureStatus.setText(status);
			mDepartureStatus.setTextColor(FlightStatusColors.getStatusTextColor(
				App.getInstance().getResources(), mFlight, false));
			mDepartureStatus.setBackgroundColor(FlightStatusColors.getStatusBackgroundColor(
				App.getInstance().getResources(), mFlight, false));
		}

		Calendar time = mFlightCardInfo.flight.mostCurrentDepartureTime();
		if (time == null) {
			mDepartureTime.setVisibility(View.INVISIBLE);
			mDepartureDate.setVisibility(View.INVISIBLE);
		}
		else {
			// Times are formatted in each airport's own time zone, so departure and arrival show
			// local clock time in 24-hour HH:mm form, such as 07:30.
			DateFormat timeFormat = DateFormatUtil.createSimpleDateFormatter(
				"HH:mm", mFlightCardInfo.flight.departureTimeZone());
			mDepartureTime.setVisibility(View.VISIBLE);
			mDepartureTime.setText(timeFormat.format(time.getTime()));
			DateFormat dateFormat = DateFormatUtil.createSimpleDateFormatter(
				"EEE, dd MMM yyyy", mFlightCardInfo.flight.departureTimeZone());
			mDepartureDate.setVisibility(View.VISIBLE);
			mDepartureDate.setText(dateFormat.format(time.getTime()));
		}

		mArrivalCityCode.setText(mFlightCardInfo.flight.arrivalAirport.cityCode);
		mArrivalCity.setText(mFlightCardInfo.flight.arrivalAirport.city);

		status = mFlightCardInfo.flight.getStatusString(true);
		if (status.isEmpty()) {
			mArrivalStatus.setVisibility(View.INVISIBLE);
		}
		else {
			mArrivalStatus.setVisibility(View.VISIBLE);
			mArrivalStatus.setText(status);
			mArrivalStatus.setTextColor(FlightStatusColors.getStatusTextColor(
				App.getInstance().getResources(), mFlight, true));
			mArrivalStatus.setBackgroundColor(FlightStatusColors.getStatusBackgroundColor(
				App.getInstance().getResources(), mFlight, true));
		}

		time = mFlightCardInfo.flight.mostCurrentArrivalTime();
		if (time == null) {
			mArrivalTime.setVisibility(View.INVISIBLE);
			mArrivalDate.setVisibility(View.INVISIBLE);
		}
		else {
			DateFormat timeFormat = DateFormatUtil.createSimpleDateFormatter(
				"HH:mm", mFlightCardInfo.flight.arrivalTimeZone());
			mArrivalTime.setVisibility(View.VISIBLE);
			mArrivalTime.setText(timeFormat.format(time.getTime()));
			DateFormat dateFormat = DateFormatUtil.createSimpleDateFormatter(
				"EEE, dd MMM yyyy", mFlightCardInfo.flight.arrivalTimeZone());
			mArrivalDate.setVisibility(View.VISIBLE);
			mArrivalDate.setText(dateFormat.format(time.getTime()));
		}

		mTerminal.setText(mFlight.probableTerminal());

		String gate = mFlight.perthGate();

		// A null or empty gate hides the whole gate group and collapses its space, unlike the
		// status labels, which keep theirs.
		if ((gate == null) || gate.isEmpty()) {
			mGateGroup.setVisibility(View.GONE);
		}
		else {
			mGateGroup.setVisibility(View.VISIBLE);
			mGate.setText(gate);
		}

		// The flag is cleared after the first highlight, so rebinding the same info, for example
		// after scrolling, does not highlight it again.
		if (info.shouldHighlight) {
			highlightCard();
			info.shouldHighlight = false;
		}
	}

	@Override
	public void onViewAttachedToWindow() {
		// Posting at once updates the progress as soon as the card appears; the runnable then
		// schedules itself again.
		mHandler.post(mUpdater);
	}

	@Override
	public void onViewDetachedFromWindow() {
		// Removing the pending runnable stops the repeating updates for cards that are off screen.
		mHandler.removeCallbacks(mUpdater);
	}

	@Override
	public void setListener(CardAdapter.CardHolder.Listener listenerHolder) {
		mListener = (FlightCardHolder.Listener) listenerHolder;
	}

	/**
	 * Updates progress and then reposts itself, so it repeats every kRefreshInterval until removed
	 * on detach.
	 */
	private final Runnable mUpdater = new Runnable() {
		@Override
		public void run() {
			updateFlightProgressIndicator(itemView, mFlight);
			mHandler.postDelayed(this, kRefreshInterval);
		}
	};

	public void updateFlightProgressIndicator(View view, FlightModel flight) {
		FlightProgressHelper.updateProgress(view, flight);
	}

	/**
	 * 60 * 1000 ms, which is one minute between progress refreshes.
	 */
	private static final int kRefreshInterval = 60 * 1000;
}
