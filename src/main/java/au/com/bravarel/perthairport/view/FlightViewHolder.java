/*
 * Holds the seven TextViews of one flight row; the constructor binds each field to the view with
 * the matching id through ButterKnife, so it needs an inflated item_flight view.
 */
package au.com.bravarel.perthairport.view;

import android.view.View;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class FlightViewHolder
{
	@BindView(R.id.airline_name)
	TextView mAirlineName;
	@BindView(R.id.flight_code)
	TextView mFlightCode;
	@BindView(R.id.gate)
	TextView mGate;
	@BindView(R.id.other_city)
	TextView mOtherCity;
	@BindView(R.id.status)
	TextView mStatus;
	@BindView(R.id.terminal)
	TextView mTerminal;
	@BindView(R.id.time)
	TextView mTime;

	public FlightViewHolder(View itemView)
	{
		ButterKnife.bind(this, itemView);
	}
}
