/*
 * Binds SuggestionsAdapter.ViewHolder's single TextView from the row by id; unbind nulls it and
 * the target, and a second unbind throws IllegalStateException.
 */
package au.com.bravarel.perthairport.view;

import android.view.View;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SuggestionsAdapter$ViewHolder_ViewBinding implements Unbinder
{
	private SuggestionsAdapter.ViewHolder target;

	public SuggestionsAdapter$ViewHolder_ViewBinding(SuggestionsAdapter.ViewHolder target, View source)
	{
		this.target = target;

		target.mText = Utils.findRequiredViewAsType(source, R.id.text, "field 'mText'", TextView.class);
	}

	@Override
	public void unbind()
	{
		SuggestionsAdapter.ViewHolder target = this.target;

		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");

		// Cleared first so a later unbind fails at the null check.
		this.target = null;

		target.mText = null;
	}
}
