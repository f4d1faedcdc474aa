package au.com.bravarel.perthairport.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.bravarel.perthairport.App;
import au.com.bravarel.perthairport.MainActivity;
import au.com.bravarel.perthairport.ShadowFusedLocationApi;
import au.com.bravarel.perthairport.StartAppTest;
import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.perthairport.perthairport.R;

import com.google.common.collect.ImmutableMap;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.FlightStatsServer;
import stubs.server.StubServers;

/**
 * The flight deck jobs (J5, J15, J19, J21) through MainActivity on the stand-ins: a user who has
 * accepted the terms and granted location, standing in the city, with flights followed relative to
 * now (the next QF departure 4 to 20 hours away and a return three days later), none of them in the
 * flight cache, which was purged a moment ago (so each is fetched from the flight data server).
 */
@RunWith(RobolectricTestRunner.class)
public class FlightDeckJobsTest {

	private static final String UID = "deck-user";
	private static final ZoneId PERTH = ZoneId.of("Australia/Perth");
	private static final DateTimeFormatter KEY_DATE = DateTimeFormatter.BASIC_ISO_DATE;

	private String departure;
	private ZonedDateTime leaves;
	private MainActivity activity;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		// The database is seeded before any preference or activity reads from it.
		FirebaseDatabase.seed(new File("stubs/data/firebase-seed.json"));
		Application app = RuntimeEnvironment.getApplication();
		// Marks the terms as accepted and sets the user id. Setting the last purge to now makes
		// the app treat the flight cache as just purged.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("agreement_accepted_version", 1)
				.putString("user_id", UID).putLong("flight_cache_last_purge", System.currentTimeMillis()).commit();
		// Location permission and a fix in the city let the traffic card route from there.
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		ShadowFusedLocationApi.lastLocation = new Location("fused");
		ShadowFusedLocationApi.lastLocation.setLatitude(-31.9523);
		ShadowFusedLocationApi.lastLocation.setLongitude(115.8613);
		long millis = System.currentTimeMillis();
		// One offer runs from a day ago to a day ahead, and the other ended a day ago. Only the
		// first may show on the deck.
		write("offers", ImmutableMap.of(
				"deal", ImmutableMap.builder().put("title", "Two for one").put("retailer", "Gate Books")
						.put("description", "Any paperback.").put("terms", "Today only.").put("headerCopy", "Before you fly")
						.put("buttonCopy", "See the deal").put("validFrom", millis - 86400000L).put("validTo", millis + 86400000L)
						.put("linkType", "Link URL").put("link", "https://example.com/deal").put("image", "offer1.png")
						.put("lastUpdated", millis).put("index", 1).build(),
				"gone", ImmutableMap.builder().put("title", "Old deal").put("retailer", "Gate Books")
						.put("description", "Over.").put("validFrom", millis - 3 * 86400000L).put("validTo", millis - 86400000L)
						.put("linkType", "Link URL").put("link", "https://example.com/old").put("index", 2).build()));
		ZonedDateTime now = ZonedDateTime.now(PERTH);
		// Looks day by day for the first of these Perth departure times strictly between 4 and 20
		// hours from now. That window is 16 hours long and the longest gap between the times is
		// 11h45 (07:00 to 18:45), so a match is always found today or tomorrow.
		for (int day = 0; departure == null; day++) {
			for (String[] flight : new String[][] {{"QF570", "06:10"}, {"QF776", "07:00"}, {"QF9", "18:45"}}) {
				ZonedDateTime at = ZonedDateTime.of(now.toLocalDate().plusDays(day), LocalTime.parse(flight[1]), PERTH);
				if (departure == null && at.isAfter(now.plusHours(4)) && at.isBefore(now.plusHours(20))) {
					// The key is code:yyyyMMdd:D. The same key names the flight's FIDS entry.
					departure = flight[0] + ":" + at.toLocalDate().format(KEY_DATE) + ":D";
					leaves = at;
				}
			}
		}
	}

	/** Follows the departure and the QF571 return into Perth three days later. */
	private static void follow(String departure, LocalDate leaves) {
		// The return is keyed three days after the departure's Perth date.
		String back = "QF571:" + leaves.plusDays(3).format(KEY_DATE) + ":A";
		write("users/" + UID + "/flights", ImmutableMap.of(departure, true, back, true));
	}

	private void followFlights() {
		follow(departure, leaves.toLocalDate());
	}

	private static void write(String path, Object value) {
		FirebaseDatabase.getInstance().getReference(path).setValue(value);
		// Idling the main looper lets the write's listeners run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Epoch seconds a whole number of days from now. For example, seconds(2) is now plus 172,800.
	 * The long multiply keeps large day counts from overflowing.
	 */
	private static long seconds(int days) {
		return System.currentTimeMillis() / 1000 + days * 86400L;
	}

	/** Starts MainActivity from the launcher and lets the deck load (the clients answer on other threads). */
	private void startDeck() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		activity = controller.get();
		// Waits for the deck fragment and at least one card, since the clients answer on other
		// threads.
		runUntil(() -> screen() instanceof FlightDeckFragment && !cardTypes().isEmpty());
	}

	/** Runs the main looper (its clock moved on) until done, or about 10 seconds. */
	private static void runUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 400 passes of 25 ms real sleep make about 10 seconds. Each pass also moves the
		// looper clock on 100 ms so delayed posts run. It returns quietly on timeout, leaving the
		// failure to the caller's assertion.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private List<Integer> cardTypes() {
		RecyclerView.Adapter<?> adapter = ((RecyclerView)activity.findViewById(R.id.card_list)).getAdapter();
		List<Integer> types = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			types.add(adapter.getItemViewType(i));
		}
		return types;
	}

	/** The first card of the type, as the list binds it. */
	@SuppressWarnings("unchecked")
	private View card(int type) {
		RecyclerView list = activity.findViewById(R.id.card_list);
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>)list.getAdapter();
		// Builds a fresh holder instead of reading the list's own. If the type is absent, indexOf
		// gives -1 and binding fails.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, type);
		adapter.bindViewHolder(holder, cardTypes().indexOf(type));
		return holder.itemView;
	}

	private static String text(View view, int id) {
		return ((TextView)view.findViewById(id)).getText().toString();
	}

	/**
	 * J5: the next departure (time to go, live FIDS status, parking prompt, traffic from the city,
	 * weather), the return after a date separator, the offer, the booking, and the saved parking
	 * spot after a blank separator. Neither flight was cached: both came from the flight data server.
	 */
	@Test
	public void j5DeckShowsTheFollowedFlightsWithTheirCards() throws Exception {
		followFlights();
		write("fids/" + departure, ImmutableMap.of("Status", "CAN", "Gate", "7"));
		write("users/" + UID + "/parking_bookings/PB900", ImmutableMap.of("visible", true, "car_park_code", "LT34",
				"car_park_name", "Long Term Car Park T3 T4", "terminal", "T4", "vehicle_registration", "1ABC234",
				"entry_date", seconds(10), "exit_date", seconds(12)));
		write("users/" + UID + "/parking_location", ImmutableMap.of("latitude", -31.94, "longitude", 115.97));
		startDeck();
		// Cards arrive as each client answers, so the test waits for this exact order before
		// asserting it.
		List<Integer> deck = Arrays.asList(1, 2, 6, 5, 4, 11, 2, 12, 7, 13, 8);
		runUntil(() -> cardTypes().equals(deck));

		assertEquals(deck, cardTypes());
		View flight = card(2);
		assertEquals("Cancelled", text(flight, R.id.departure_status));
		assertEquals("7", text(flight, R.id.gate));
		// Loading the deck put the fetched departure into the flight cache.
		assertNotNull(App.getInstance().getFlightCache().getCachedFlight(FlightModel.parseFirebaseKey(departure)));
	}

	/** J5: with no flights followed, the no-flights card leads to the departures board. */
	@Test
	public void j5DeckWithoutFlightsLeadsToTheBoard() throws Exception {
		startDeck();
		assertEquals(9, (int)cardTypes().get(0));
		card(9).findViewById(R.id.start_searching).performClick();
		runUntil(() -> screen() instanceof FlightStatusFragment);
		assertTrue(screen() instanceof FlightStatusFragment);
	}

	/** J5: the flight data server is down, so the deck shows the error card; reload once it is back. */
	@Test
	public void j5DeckLoadErrorReloads() throws Exception {
		followFlights();
		// The port is read before stopping so the server comes back where the app expects it. The
		// finally block restarts it even if the assertion fails.
		int port = URI.create(System.getProperty(StubServers.FLIGHT_STATUS_URL)).getPort();
		FlightStatsServer.stop();
		try {
			startDeck();
			assertEquals(10, (int)cardTypes().get(0));
		} finally {
			FlightStatsServer.start(port);
		}
		card(10).findViewById(R.id.reload_flights).performClick();
		// After the reload the flights load normally, so the error card gives way to the usual
		// first cards.
		runUntil(() -> cardTypes().get(0) == 1);
		assertEquals(Arrays.asList(1, 2), cardTypes().subList(0, 2));
	}

	/**
	 * J15: a departure two days away, which FIDS marks international from T1, and a return three
	 * days later: the prompt shows the best saving of the parking service (the T1 short-term car
	 * park, $8 a day over 3 days) and opens the booking form for T1 with the entry two hours before
	 * the departure.
	 */
	@Test
	public void j15PromptShowsTheSavingAndOpensAFilledBooking() throws Exception {
		LocalDate leaves = LocalDate.now(PERTH).plusDays(2);
		// The FIDS entry is written before the flight is followed, so the prompt sees T1 and
		// international when it is built.
		write("fids/QF9:" + leaves.format(KEY_DATE) + ":D", ImmutableMap.of("Terminal", "T1", "DomInt", "I", "Nature", "ID"));
		follow("QF9:" + leaves.format(KEY_DATE) + ":D", leaves);
		startDeck();
		runUntil(() -> cardTypes().contains(6) && text(card(6), R.id.savings_text).contains("$"));
		View prompt = card(6);
		assertEquals("Going to London? Book your parking online and save $24.00.", text(prompt, R.id.savings_text));

		prompt.findViewById(R.id.book_parking).performClick();
		runUntil(() -> screen() instanceof ParkingFragment);
		assertTrue(screen() instanceof ParkingFragment);
		String entry = text(activity.getWindow().getDecorView(), R.id.entry);
		// The entry is two hours before QF9's 18:45 departure, so it reads 16:45 on the departure
		// year's date.
		assertTrue(entry, entry.endsWith(leaves.format(DateTimeFormatter.ofPattern("yyyy")) + " 16:45"));
		assertEquals("Terminal 1", text(activity.getWindow().getDecorView(), R.id.selected_terminal));
	}

	/** J19: a booking hidden from the deck is marked invisible and stays off the deck on the next start. */
	@Test
	public void j19HiddenBookingStaysHidden() throws Exception {
		write("users/" + UID + "/parking_bookings/PB901", ImmutableMap.of("visible", true, "car_park_code", "LT12",
				"car_park_name", "Long Term Car Park T1 T2", "terminal", "T1", "vehicle_registration", "1ABC234",
				"entry_date", seconds(2), "exit_date", seconds(4)));
		startDeck();
		runUntil(() -> cardTypes().contains(7));
		// Dismissing asks for confirmation, and the booking is hidden only after the positive
		// button.
		card(7).findViewById(R.id.dismiss).performClick();
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUntil(() -> !cardTypes().contains(7));
		assertEquals(false, StartAppTest.readValue("users/" + UID + "/parking_bookings/PB901/visible"));
		assertFalse(cardTypes().contains(7));
		// The restart reloads from the database, so the booking must stay off because of the
		// stored flag, not the current list.
		controller.pause().stop().start().resume();
		runUntil(() -> cardTypes().contains(12));
		assertEquals(Arrays.asList(9, 12), cardTypes());
	}

	/**
	 * J21: of the two offers only the one valid now is on the deck (its listeners are not added
	 * again by another start); it opens on its own screen, whose link goes to the browser.
	 */
	@Test
	public void j21OffersForTheUserOpenOnTheirScreen() throws Exception {
		startDeck();
		runUntil(() -> cardTypes().contains(12));
		assertEquals(Arrays.asList(9, 12), cardTypes());
		// Listener count before the restart, so a second start is shown to add none.
		int listeners = FirebaseDatabase.getListenerCount();
		controller.pause().stop().start().resume();
		runUntil(() -> cardTypes().contains(12));
		assertEquals(listeners, FirebaseDatabase.getListenerCount());

		card(12).findViewById(R.id.view_offer_wrap).performClick();
		runUntil(() -> screen() instanceof RetailOfferFragment);
		View offer = screen().getView();
		assertEquals("Two for one", text(offer, R.id.title));
		assertEquals(View.VISIBLE, offer.findViewById(R.id.link_container).getVisibility());
		offer.findViewById(R.id.link).performClick();
		// The link opens through an activity intent whose data is the offer's link.
		assertEquals("https://example.com/deal", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
