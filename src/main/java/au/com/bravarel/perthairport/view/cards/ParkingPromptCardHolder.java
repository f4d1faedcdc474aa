/*
 * Shows a parking booking prompt whose message depends on the destination and savings in a
 * ParkingPromptCardInfo. With no destination a fixed generic string is shown. With a destination,
 * positive dollars or cents give an exact-savings message and otherwise a one-way message, and
 * both are rendered as HTML. The book button passes the whole card info to the listener.
 */
package au.com.bravarel.perthairport.view.cards;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import au.com.bravarel.perthairport.universal.cards.CardInfoBase;
import au.com.bravarel.perthairport.universal.cards.ParkingPromptCardInfo;
import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ParkingPromptCardHolder extends CardAdapter.CardHolder
{

    /* ********
     * Fields *
     ******** */

    @BindView(R.id.savings_text) TextView mSavingsText;
    @BindView(R.id.book_parking) View mMakeBooking;

    private Listener mListener;

    /* ************
     * Interfaces *
     ************ */

    public interface Listener extends CardAdapter.CardHolder.Listener {

        void onMakeBooking(ParkingPromptCardInfo parkingPromptCardInfo);

    }


    /* ***********
     * Lifecycle *
     *********** */

    public ParkingPromptCardHolder(View view)
    {

        super(view);

        ButterKnife.bind(this, view);

    }

    /* ***************
     * CardAdapter.CardHolder *
     *************** */

    @Override
    public void bind(CardInfoBase card)
    {

        ParkingPromptCardInfo parkingCard = (ParkingPromptCardInfo) card;

        // Set again on each bind so a recycled holder passes the card it now shows.
        mMakeBooking.setOnClickListener(v -> mListener.onMakeBooking(parkingCard));

        // General message for unknown destination
        if (parkingCard.destination == null)
        {

            // Set straight from the resource, without the HTML parsing used for the two
            // destination messages.
            mSavingsText.setText(R.string.parking_generic_savings_message);

        }

        // Message with destination and potential savings
        else
        {

            String msgFormat;

            // Exact savings figure
            if (parkingCard.savingsDollars > 0 || parkingCard.savingsCents > 0)
            {

                // Destination, dollars and cents are passed as format arguments in that order, so
                // the string resource's placeholders must follow the same order.
                msgFormat = itemView.getContext().getString(R.string.parking_exact_savings_message, parkingCard.destination, parkingCard.savingsDollars, parkingCard.savingsCents);

            }

            // Don't have exact savings
            else
            {
                msgFormat = itemView.getContext().getString(R.string.parking_one_way_savings_message, parkingCard.destination);
            }

            // Html.fromHtml turns markup in the formatted string into styled text before it is
            // set.
            mSavingsText.setText(Html.fromHtml(msgFormat));

        }

    }

    /* *****************************************
     * Listener *
     ***************************************** */

    @Override
    public void setListener(CardAdapter.CardHolder.Listener listener)
    {

        mListener = (Listener) listener;

    }

}
