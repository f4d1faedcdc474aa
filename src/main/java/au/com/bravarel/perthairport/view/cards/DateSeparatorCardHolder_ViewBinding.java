/*
 * Connects a DateSeparatorCardHolder to its date text view by id, and clears that reference again
 * when unbind is called.
 */
package au.com.bravarel.perthairport.view.cards;

import android.view.View;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DateSeparatorCardHolder_ViewBinding implements Unbinder {
	private DateSeparatorCardHolder target;

	public DateSeparatorCardHolder_ViewBinding(DateSeparatorCardHolder target, View source) {
		this.target = target;

		target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
	}

	@Override
	public void unbind() {
		DateSeparatorCardHolder target = this.target;
		// Unbinding a second time throws, because the target is cleared on the first call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mDate = null;
	}
}
