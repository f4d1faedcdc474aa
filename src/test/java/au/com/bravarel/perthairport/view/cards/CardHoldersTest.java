/*
 * Builds each card holder the way a RecyclerView does: the card is appended to the list the
 * adapter holds, a holder is created for its type and then bound at the last position. The parent
 * is a real RecyclerView with a linear layout manager and the app theme. Listeners are registered
 * on the adapter by card type and reach holders through clicks. The map card needs the main looper
 * idled before its async callback runs.
 */
package au.com.bravarel.perthairport.view.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.bravarel.helpers.universal.Location;
import au.com.bravarel.perthairport.universal.cards.CardInfoBase;
import au.com.bravarel.perthairport.universal.cards.ParkingBookingCardInfo;
import au.com.bravarel.perthairport.universal.cards.ParkingLocationCardInfo;
import au.com.bravarel.perthairport.universal.cards.ParkingPromptCardInfo;
import au.com.bravarel.perthairport.universal.cards.RetailOfferCardInfo;
import au.com.bravarel.perthairport.universal.cards.TimeToGoCardInfo;
import au.com.perthairport.perthairport.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The deck's card holders: every card type inflates its layout and binds its views, clicks reach
 * the listener set for the type, and the prompt, countdown and parking-spot cards show their data.
 */
@RunWith(RobolectricTestRunner.class)
public class CardHoldersTest {

    /**
     * The adapter reads this list, so each card that bind adds is visible to it at position size -
     * 1.
     */
    private final List<CardInfoBase> cards = new ArrayList<>();
    private final CardAdapter adapter = new CardAdapter(cards);
    private final RecyclerView parent;

    public CardHoldersTest() {
        // The parent context carries the app theme for the inflated layouts.
        parent = new RecyclerView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        parent.setLayoutManager(new LinearLayoutManager(parent.getContext()));
    }

    /**
     * Creates by type, then binds, the same order RecyclerView uses; the card must already be in
     * the list for the position to resolve.
     */
    private CardAdapter.CardHolder bind(CardInfoBase card) {
        cards.add(card);
        CardAdapter.CardHolder holder = adapter.onCreateViewHolder(parent, card.getType());
        adapter.onBindViewHolder(holder, cards.size() - 1);
        return holder;
    }

    private static String text(CardAdapter.CardHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void everyCardTypeBindsItsLayoutAndReportsToItsListener() {
        // Each listed type must yield a holder.
        for (int type : new int[] {1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}) {
            assertNotNull("card type " + type, adapter.onCreateViewHolder(parent, type));
        }
        List<String> calls = new ArrayList<>();
        // Listeners for types 9 and 10 are set before their holders are created; the later clicks
        // on those holders' buttons reach them.
        adapter.setCardListener(9, (NoFlightsCardHolder.Listener) () -> calls.add("search"));
        adapter.setCardListener(10, (ErrorCardHolder.Listener) () -> calls.add("reload"));
        adapter.setCardListener(6, (ParkingPromptCardHolder.Listener) card -> calls.add("book " + card.destination));
        adapter.onCreateViewHolder(parent, 9).itemView.findViewById(R.id.start_searching).performClick();
        adapter.onCreateViewHolder(parent, 10).itemView.findViewById(R.id.reload_flights).performClick();
        adapter.setCardListener(7, new ParkingBookingCardHolder.Listener() {
            @Override public void onViewBooking(String reference) { calls.add("view " + reference); }
            @Override public void onRemoveBooking(String reference) { calls.add("remove " + reference); }
        });
        adapter.setCardListener(12, (RetailOfferCardHolder.Listener) offer -> calls.add("offer " + offer.uid));
        ParkingPromptCardInfo prompt = new ParkingPromptCardInfo();
        prompt.destination = "Sydney";
        bind(prompt).itemView.findViewById(R.id.book_parking).performClick();
        ParkingBookingCardInfo booking = new ParkingBookingCardInfo();
        booking.bookingReference = "PA123";
        CardAdapter.CardHolder holder = bind(booking);
        // A click on the whole booking card views it, and the dismiss button removes it; with no
        // exit date the card shows "Unavailable".
        holder.itemView.performClick();
        holder.itemView.findViewById(R.id.dismiss).performClick();
        assertEquals("PA123 Unavailable", text(holder, R.id.booking_reference) + " " + text(holder, R.id.exit_date));
        RetailOfferCardInfo offer = new RetailOfferCardInfo();
        offer.uid = "o1";
        offer.retailer = "Cafe";
        offer.title = "Free coffee";
        holder = bind(offer);
        holder.itemView.findViewById(R.id.view_offer_wrap).performClick();
        assertEquals("Cafe: Free coffee", text(holder, R.id.retailer) + ": " + text(holder, R.id.subtitle));
        // Entries follow the click order above.
        assertEquals(List.of("search", "reload", "book Sydney", "view PA123", "remove PA123", "offer o1"), calls);
    }

    @Test
    public void promptAndCountdownShowTheirFigures() {
        ParkingPromptCardInfo prompt = new ParkingPromptCardInfo();
        prompt.destination = "Sydney";
        prompt.savingsDollars = 12;
        prompt.savingsCents = 50;
        // 12 dollars and 50 cents show as $12.50. Without a destination the text drops the
        // question and the amount, even though the savings fields are still set.
        assertEquals("Going to Sydney? Book your parking online and save $12.50.", text(bind(prompt), R.id.savings_text));
        prompt.destination = null;
        assertEquals("Book your parking online and save.", text(bind(prompt), R.id.savings_text));

        TimeToGoCardInfo countdown = new TimeToGoCardInfo();
        countdown.minutesToGo = 45;
        CardAdapter.CardHolder holder = bind(countdown);
        // With no hours set, the minutes fill the number view and the unit reads "Mins"; once
        // hours are set, the unit becomes "Hrs" and the minutes move to their own view.
        assertEquals("45 Mins before departure.", text(holder, R.id.time_numbers) + " " + text(holder, R.id.hrs) + " " + text(holder, R.id.type));
        countdown.hoursToGo = 2;
        countdown.arrival = true;
        holder = bind(countdown);
        assertEquals("2 Hrs 45 minutes before arrival.", text(holder, R.id.time_numbers) + " " + text(holder, R.id.hrs) + " " + text(holder, R.id.minutes) + text(holder, R.id.type));

        // A month ahead is still counted right: 30 days 10 minutes 30 seconds, rounded up, are 720
        // hours 11 minutes.
        countdown.zeroHour = Calendar.getInstance();
        countdown.zeroHour.setTimeInMillis(System.currentTimeMillis() + (30 * 24 * 60 + 10) * 60000L + 30000L);
        // Recomputes both fields from zeroHour and the current time, replacing the 2 hours and 45
        // minutes set above.
        countdown.updateTimeToGo();
        assertEquals("720 11", countdown.hoursToGo + " " + countdown.minutesToGo);
    }

    @Test
    public void parkingSpotCardCentresItsMapOnTheSavedSpot() {
        ParkingLocationCardInfo spot = new ParkingLocationCardInfo();
        CardAdapter.CardHolder holder = bind(spot);
        // With no saved spot, the card invites setting one and hides its map.
        assertEquals("Set parking location", text(holder, R.id.title));
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.map_group).getVisibility());

        spot.parkingLocation = new Location(-31.94, 115.97);
        holder = bind(spot);
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) holder.itemView.findViewById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        // Runs pending main-looper work so the getMapAsync callback has stored the map before the
        // camera is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Parking location", text(holder, R.id.title));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.map_group).getVisibility());
        assertEquals(-31.94, map[0].getCameraPosition().target.latitude, 1e-9);
        // The map is centred on the saved spot at zoom 17.
        assertEquals(17f, map[0].getCameraPosition().zoom, 0f);
    }
}
