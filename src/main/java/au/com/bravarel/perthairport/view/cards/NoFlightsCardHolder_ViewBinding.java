/*
 * Connects a NoFlightsCardHolder to its start-searching view by id, and clears that reference
 * again when unbind is called.
 */
package au.com.bravarel.perthairport.view.cards;

import android.view.View;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NoFlightsCardHolder_ViewBinding implements Unbinder {
	private NoFlightsCardHolder target;

	public NoFlightsCardHolder_ViewBinding(NoFlightsCardHolder target, View source) {
		this.target = target;

		target.mStartSearching = Utils.findRequiredView(source, R.id.start_searching, "field 'mStartSearching'");
	}

	@Override
	public void unbind() {
		NoFlightsCardHolder target = this.target;
		// A second unbind throws, because the first call already cleared the target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mStartSearching = null;
	}
}
