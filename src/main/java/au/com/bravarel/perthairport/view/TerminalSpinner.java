/*
 * Spinner that also reports reselection, plus an adapter that draws both the closed and the
 * dropdown rows in one typeface loaded in the adapter's constructor.
 */
package au.com.bravarel.perthairport.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;

import fonts.FontManager;

public class TerminalSpinner extends AppCompatSpinner
{
	public TerminalSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setSelection(int position)
	{
		int oldPosition = getSelectedItemPosition();

		super.setSelection(position);

		// The platform spinner does not notify its listener when the same position is chosen
		// again, so that case calls onItemSelected here; a new position is reported by the base
		// class as usual.
		if (position == oldPosition && getOnItemSelectedListener() != null)
			getOnItemSelectedListener().onItemSelected(this, this.getSelectedView(), position, getSelectedItemId());
	}

	public static class FontSpinnerAdapter extends ArrayAdapter<String>
	{
		private final Typeface typeface;

		public FontSpinnerAdapter(Context context, int resource, List<String> objects)
		{
			super(context, resource, objects);

			typeface = FontManager.getInstance().getTypeface("fonts/Archia-Light.otf");
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			// The cast holds only while the row layout's root is a TextView.
			TextView v = (TextView)super.getDropDownView(position, convertView, parent);

			v.setTypeface(typeface);

			return v;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView v = (TextView)super.getView(position, convertView, parent);

			v.setTypeface(typeface);

			return v;
		}
	}
}
