/*
 * Shows a date heading card: the card info's date is formatted as day, short month and year in the
 * time zone from CalendarUtil and written into one text view.
 */
package au.com.bravarel.perthairport.view.cards;

import android.view.View;
import android.widget.TextView;

import au.com.bravarel.perthairport.universal.cards.CardInfoBase;
import au.com.bravarel.perthairport.universal.cards.DateSeparatorCardInfo;
import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;

import app.util.CalendarUtil;
import app.util.DateFormatUtil;

public class DateSeparatorCardHolder extends CardAdapter.CardHolder {

	@BindView(R.id.date)
	TextView mDate;

	/**
	 * A single formatter, built once, is shared by every instance of this holder, so all date
	 * headers use the same pattern and time zone.
	 */
	private static final SimpleDateFormat mDateFormat = DateFormatUtil.createSimpleDateFormatter(
		"dd MMM yyyy", CalendarUtil.getTimeZone());

	public DateSeparatorCardHolder(View itemView) {
		super(itemView);
		// Fills mDate through the matching view binding; it must run before the field is used.
		ButterKnife.bind(this, itemView);
	}

	@Override
	public void bind(CardInfoBase info) {
		// The cast means this holder works only with DateSeparatorCardInfo items.
		DateSeparatorCardInfo dateSeparatorCardInfo = (DateSeparatorCardInfo) info;
		mDate.setText(mDateFormat.format(dateSeparatorCardInfo.date.getTime()));
	}

	@Override
	public void setListener(CardAdapter.CardHolder.Listener listenerHolder) {
	}
}
