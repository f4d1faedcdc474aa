/*
 * Fills a parking booking card from a ParkingBookingCardInfo: booking reference, car park name,
 * terminal, and entry and exit time and date, each formatted with the static formatters on
 * ParkingDetailsFragment. Tapping the card body reports a view request and tapping dismiss reports
 * a removal, and both pass the booking reference to the listener. setListener must be given an
 * implementation of the nested Listener before any tap, because both click handlers call through
 * mListener.
 */
package au.com.bravarel.perthairport.view.cards;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import au.com.bravarel.perthairport.controller.ParkingDetailsFragment;
import au.com.bravarel.perthairport.universal.cards.CardInfoBase;
import au.com.bravarel.perthairport.universal.cards.ParkingBookingCardInfo;
import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

@SuppressLint("NonConstantResourceId")
public class ParkingBookingCardHolder extends CardAdapter.CardHolder
{

    /* ********
     * Fields *
     ******** */

    @BindView(R.id.booking_reference) TextView mBookingReference;
    @BindView(R.id.car_park) TextView mCarPark;
    @BindView(R.id.terminal) TextView mTerminal;
    @BindView(R.id.entry_time) TextView mEntryTime;
    @BindView(R.id.entry_date) TextView mEntryDate;
    @BindView(R.id.exit_time) TextView mExitTime;
    @BindView(R.id.exit_date) TextView mExitDate;
    @BindView(R.id.dismiss) View mDismiss;

    /**
     * Set only by setListener and null until then, so a tap before that call would have no
     * listener to reach.
     */
    private Listener mListener;

    /* ************
     * Interfaces *
     ************ */

    public interface Listener extends CardAdapter.CardHolder.Listener {

        /**
         * Fired from a tap anywhere on the card body, with the reference of the card most recently
         * bound.
         */
        void onViewBooking(String bookingReference);

        void onRemoveBooking(String bookingReference);

    }


    /* ***********
     * Lifecycle *
     *********** */

    public ParkingBookingCardHolder(View view)
    {

        super(view);

        // Fills every @BindView field from the inflated view, so it must run before bind touches
        // those fields.
        ButterKnife.bind(this, view);

    }

    /* ***************
     * CardAdapter.CardHolder *
     *************** */

    @Override
    public void bind(CardInfoBase card)
    {

        // The cast throws ClassCastException if the adapter hands this holder any other card type.
        ParkingBookingCardInfo parkingCard = (ParkingBookingCardInfo) card;

        // Both click handlers are replaced on every bind because the holder is recycled, and each
        // lambda captures the card being bound, so a reused holder reports its current booking and
        // not an earlier one.
        mDismiss.setOnClickListener(v -> {

            mListener.onRemoveBooking(parkingCard.bookingReference);

        });

        itemView.setOnClickListener(v -> mListener.onViewBooking(parkingCard.bookingReference));

        mBookingReference.setText(parkingCard.bookingReference);

        mCarPark.setText(parkingCard.carParkName);
        mTerminal.setText(parkingCard.terminal);
        // A null date shows "Unavailable" in both the time and date views; otherwise getTime() of
        // the same date value feeds both the time and the date formatter.
        mEntryTime.setText(parkingCard.entryDate != null ? ParkingDetailsFragment.timeFormat.format(parkingCard.entryDate.getTime()) : "Unavailable");
        mEntryDate.setText(parkingCard.entryDate != null ? ParkingDetailsFragment.dateFormat.format(parkingCard.entryDate.getTime()) : "Unavailable");
        mExitTime.setText(parkingCard.exitDate != null ? ParkingDetailsFragment.timeFormat.format(parkingCard.exitDate.getTime()) : "Unavailable");
        mExitDate.setText(parkingCard.exitDate != null ? ParkingDetailsFragment.dateFormat.format(parkingCard.exitDate.getTime()) : "Unavailable");

    }


    /* *****************************************
     * Listener *
     ***************************************** */

    @Override
    public void setListener(CardAdapter.CardHolder.Listener listener)
    {

        // The cast throws ClassCastException unless the listener implements this holder's own
        // Listener interface.
        mListener = (Listener) listener;

    }

}
