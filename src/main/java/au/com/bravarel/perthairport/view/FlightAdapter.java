/*
 * List adapter that fills one item_flight row per FlightModel. getView reuses a recycled row's
 * FlightViewHolder from its tag, or inflates a new row and tags it, then writes time, other city,
 * flight code, airline, status, terminal and gate. Each of these is set on every call, with empty
 * text for missing values, so a recycled row does not keep the previous flight's text.
 */
package au.com.bravarel.perthairport.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import au.com.bravarel.perthairport.App;
import au.com.bravarel.perthairport.universal.AirlineModel;
import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.perthairport.perthairport.R;

import app.airport.FlightStatusColors;

import app.util.DateFormatUtil;

import java.util.Calendar;
import java.util.List;

public class FlightAdapter extends ArrayAdapter<FlightModel>
{
	private final List<FlightModel> items;
	private final LayoutInflater inflater;
	/**
	 * Chooses which time the row shows: mostCurrentPerthTime when true, otherwise
	 * perthScheduledTime.
	 */
	private boolean useMostCurrentTime;

	public FlightAdapter(Activity context, List<FlightModel> items, boolean useMostCurrentTime)
	{
		super(context, R.layout.item_flight, items);

		this.items = items;
		inflater = context.getLayoutInflater();
		this.useMostCurrentTime = useMostCurrentTime;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FlightViewHolder holder;

		if (convertView != null)
		{
			holder = (FlightViewHolder)convertView.getTag();
		}
		else
		{
			convertView = inflater.inflate(R.layout.item_flight, parent, false);
			holder = new FlightViewHolder(convertView);
			convertView.setTag(holder);
		}

		// Selection lets marquee-ellipsized text scroll when it is too long for the row.
		holder.mTime.setSelected(true);
		holder.mOtherCity.setSelected(true);
		holder.mFlightCode.setSelected(true);
		holder.mAirlineName.setSelected(true);

		FlightModel flight = items.get(position);
		Calendar scheduledTime = useMostCurrentTime ? flight.mostCurrentPerthTime() : flight.perthScheduledTime();

		// Formatted as HH:mm in the calendar's own time zone, e.g. 14:05.
		if (scheduledTime != null)
			holder.mTime.setText(DateFormatUtil.createSimpleDateFormatter("HH:mm",
				scheduledTime.getTimeZone()).format(scheduledTime.getTime()));
		else
			holder.mTime.setText("");

		boolean isArrivals = flight.isPerthArrival();

		// For an arrival the other end is the departure airport; for a departure it is the arrival
		// airport.
		holder.mOtherCity.setText((isArrivals ? flight.departureAirport : flight.arrivalAirport).city);
		holder.mFlightCode.setText(flight.getFlightCode());

		AirlineModel airline = flight.airline;

		if (airline != null)
			holder.mAirlineName.setText(airline.name);
		else
			holder.mAirlineName.setText("");

		holder.mStatus.setSelected(true);
		holder.mTerminal.setSelected(true);
		holder.mGate.setSelected(true);

		String statusString = flight.getStatusString(isArrivals);

		if (statusString.isEmpty())
		{
			// INVISIBLE rather than GONE keeps the status's space, so the row layout does not
			// shift.
			holder.mStatus.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.mStatus.setVisibility(View.VISIBLE);
			holder.mStatus.setText(statusString);
			holder.mStatus.setBackgroundColor(FlightStatusColors.getStatusBackgroundColor(App.getInstance().getResources(),
				flight, isArrivals));
			holder.mStatus.setTextColor(FlightStatusColors.getStatusTextColor(App.getInstance().getResources(), flight, isArrivals));
		}

		holder.mTerminal.setText(flight.probableTerminal());

		// E.g. gate 12 shows as Gate 12.
		if (flight.perthGate() != null)
			holder.mGate.setText("Gate " + flight.perthGate());
		else
			holder.mGate.setText("");

		return convertView;
	}
}
