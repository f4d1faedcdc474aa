/*
 * Shows how long remains before an arrival or departure, using hoursToGo and minutesToGo from a
 * TimeToGoCardInfo. With zero hours only the minutes and a singular or plural unit are shown, and
 * the "and" and minutes views are hidden. Otherwise the hours and their unit are shown, followed
 * by the minutes as text. The card takes no taps, and its setListener ignores its argument.
 */
package au.com.bravarel.perthairport.view.cards;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import au.com.bravarel.perthairport.universal.cards.CardInfoBase;
import au.com.bravarel.perthairport.universal.cards.TimeToGoCardInfo;
import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class TimeToGoCardHolder extends CardAdapter.CardHolder
{

    /* ********
     * Fields *
     ******** */

    @BindView(R.id.time_numbers) TextView mTimeNumbers;
    @BindView(R.id.hrs) TextView mHrs;
    @BindView(R.id.and) TextView mAnd;
    @BindView(R.id.minutes) TextView mMinutes;
    @BindView(R.id.type) TextView mType;

    /* ***********
     * Lifecycle *
     *********** */

    public TimeToGoCardHolder(View view)
    {

        super(view);

        ButterKnife.bind(this, view);

    }

    /* ***************
     * CardAdapter.CardHolder *
     *************** */

    @SuppressLint("SetTextI18n")
    @Override
    public void bind(CardInfoBase card)
    {

        TimeToGoCardInfo timeToGoCard = (TimeToGoCardInfo) card;

        // For example, 0 hours and 45 minutes shows "45", "Mins" and "before departure."; 0 hours
        // and 1 minute shows "1" and "Min"; 0 and 0 shows "0 Mins".
        if (timeToGoCard.hoursToGo == 0)
        {

            mTimeNumbers.setText(String.valueOf(timeToGoCard.minutesToGo));
            mHrs.setText(timeToGoCard.minutesToGo == 1 ? "Min" : "Mins");

            mAnd.setVisibility(View.GONE);
            mMinutes.setVisibility(View.GONE);

            mType.setText("before " + (timeToGoCard.arrival ? "arrival." : "departure."));

        }
        else
        {

            // Any nonzero hours value lands here; for example, 2 hours and 5 minutes shows "2",
            // "Hrs", "5 minutes" and " before arrival.".
            mTimeNumbers.setText(String.valueOf(timeToGoCard.hoursToGo));
            mHrs.setText(timeToGoCard.hoursToGo == 1 ? "Hr" : "Hrs");

            // Made visible again because a recycled holder may have hidden these views in the
            // minutes-only branch.
            mAnd.setVisibility(View.VISIBLE);
            mMinutes.setVisibility(View.VISIBLE);

            mMinutes.setText(timeToGoCard.minutesToGo + " minutes");

            mType.setText(" before " + (timeToGoCard.arrival ? "arrival." : "departure."));

        }

    }

    /* *****************************************
     * Listener *
     ***************************************** */

    @Override
    public void setListener(CardAdapter.CardHolder.Listener listener)
    {


    }

}
