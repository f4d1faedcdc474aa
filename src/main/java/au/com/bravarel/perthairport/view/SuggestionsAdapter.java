/*
 * Dropdown adapter for an autocomplete field whose items are airports or flight-code pairs.
 * getView formats each item into one text row and bolds matches of the optional highlight string
 * in airport rows. getFilter's performFiltering returns the whole list whatever was typed.
 */
package au.com.bravarel.perthairport.view;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import au.com.bravarel.perthairport.universal.AirportModel;
import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;
import java.util.regex.Pattern;

public class SuggestionsAdapter extends ArrayAdapter
{
	private final List items;
	private final LayoutInflater inflater;
	private Pattern highlightPattern;

	public SuggestionsAdapter(Activity context, List items, String highlight)
	{
		super(context, R.layout.item_suggestion, items);

		this.items = items;
		inflater = context.getLayoutInflater();

		if (highlight != null)
			highlightPattern = Pattern.compile("(" + Pattern.quote(highlight) + ")", Pattern.CASE_INSENSITIVE);
	}

	@Override
	public Filter getFilter()
	{
		return new Filter()
		{
			@Override
			protected Filter.FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults filterResults = new FilterResults();

				filterResults.values = items;
				filterResults.count = items.size();

				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{

			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView != null)
		{
			holder = (ViewHolder)convertView.getTag();
		}
		else
		{
			convertView = inflater.inflate(R.layout.item_suggestion, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		Object item = items.get(position);
		CharSequence text = null;

		if (item instanceof AirportModel)
		{
			AirportModel airport = (AirportModel)item;

			text = String.format("%s - %s (%s)", airport.name, airport.city, airport.iataCode);

			// Text is HTML-encoded before bolding so characters like < or & in names are not read
			// as markup. E.g. highlight per on Perth - Perth (PER) gives <b>Per</b>th -
			// <b>Per</b>th (<b>PER</b>).
			if (highlightPattern != null)
				text = Html.fromHtml(highlightPattern.matcher(TextUtils.htmlEncode(text.toString())).replaceAll("<b>$1</b>"));
		}
		else if (item instanceof String[])
		{
			String[] flightCode = (String[])item;

			// The first two elements are joined, e.g. {QF, 123} gives Search for flight code
			// QF123.
			text = String.format("Search for flight code %s%s", flightCode[0], flightCode[1]);
		}

		// Items of any other type leave the text null.
		holder.mText.setText(text);

		return convertView;
	}

	static class ViewHolder
	{
		@BindView(R.id.text)
		TextView mText;

		public ViewHolder(View view)
		{
			ButterKnife.bind(this, view);
			// selected so that text too long for the row can scroll
			mText.setSelected(true);
		}
	}
}
