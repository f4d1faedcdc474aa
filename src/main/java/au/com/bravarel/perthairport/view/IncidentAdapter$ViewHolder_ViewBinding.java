/*
 * Binds IncidentAdapter.ViewHolder's type and title TextViews from the row view by id; unbind
 * nulls both fields and the target, and unbinding twice throws IllegalStateException.
 */
package au.com.bravarel.perthairport.view;

import android.view.View;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class IncidentAdapter$ViewHolder_ViewBinding implements Unbinder
{
	private IncidentAdapter.ViewHolder target;

	public IncidentAdapter$ViewHolder_ViewBinding(IncidentAdapter.ViewHolder target, View source)
	{
		this.target = target;

		target.mType = Utils.findRequiredViewAsType(source, R.id.type, "field 'mType'", TextView.class);
		target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
	}

	@Override
	public void unbind()
	{
		IncidentAdapter.ViewHolder target = this.target;

		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");

		// Dropping the target first makes any later unbind fail at the null check.
		this.target = null;

		target.mType = null;
		target.mTitle = null;
	}
}
