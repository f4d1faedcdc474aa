/*
 * Connects an ErrorCardHolder to its reload text view by id, and clears that reference when unbind
 * is called.
 */
package au.com.bravarel.perthairport.view.cards;

import android.view.View;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ErrorCardHolder_ViewBinding implements Unbinder {
	private ErrorCardHolder target;

	public ErrorCardHolder_ViewBinding(ErrorCardHolder target, View source) {
		this.target = target;

		target.mReloadFlights = Utils.findRequiredViewAsType(source, R.id.reload_flights, "field 'mReloadFlights'", TextView.class);
	}

	@Override
	public void unbind() {
		ErrorCardHolder target = this.target;
		// A second unbind throws, because the target was already cleared by the first call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mReloadFlights = null;
	}
}
