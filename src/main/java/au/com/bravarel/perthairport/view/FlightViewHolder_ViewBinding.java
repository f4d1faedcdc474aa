/*
 * Binds and unbinds FlightViewHolder's seven TextView fields. The constructor looks up each id in
 * the source view and assigns the view to the target. unbind clears the same fields and drops the
 * target so the views can be released.
 */
package au.com.bravarel.perthairport.view;

import android.view.View;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FlightViewHolder_ViewBinding implements Unbinder
{
	private FlightViewHolder target;

	public FlightViewHolder_ViewBinding(FlightViewHolder target, View source)
	{
		this.target = target;

		// findRequiredViewAsType fails when the id is absent or is not a TextView, and the quoted
		// field name identifies the field in its error.
		target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
		target.mOtherCity = Utils.findRequiredViewAsType(source, au.com.perthairport.perthairport.R.id.other_city, "field 'mOtherCity'", TextView.class);
		target.mFlightCode = Utils.findRequiredViewAsType(source, au.com.perthairport.perthairport.R.id.flight_code, "field 'mFlightCode'", TextView.class);
		target.mAirlineName = Utils.findRequiredViewAsType(source, au.com.perthairport.perthairport.R.id.airline_name, "field 'mAirlineName'", TextView.class);
		target.mStatus = Utils.findRequiredViewAsType(source, au.com.perthairport.perthairport.R.id.status, "field 'mStatus'", TextView.class);
		target.mTerminal = Utils.findRequiredViewAsType(source, au.com.perthairport.perthairport.R.id.terminal, "field 'mTerminal'", TextView.class);
		target.mGate = Utils.findRequiredViewAsType(source, au.com.perthairport.perthairport.R.id.gate, "field 'mGate'", TextView.class);
	}

	@Override
	public void unbind()
	{
		FlightViewHolder target = this.target;

		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");

		// Cleared before the fields, so a second unbind hits the check above and throws.
		this.target = null;

		target.mTime = null;
		target.mOtherCity = null;
		target.mFlightCode = null;
		target.mAirlineName = null;
		target.mStatus = null;
		target.mTerminal = null;
		target.mGate = null;
	}
}
