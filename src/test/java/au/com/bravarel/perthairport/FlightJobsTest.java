/*
 * Drives MainActivity under Robolectric through the flight board, search, details, following and
 * weather-card journeys end to end. Before each test, startAsNewUser seeds the database and writes
 * three FIDS rows timed around the current Perth time. It then commits the preferences, launches
 * the activity and waits for the deck with a signed-in user. The tests act through tap, type and
 * menu clicks, then wait with runUntil, which pumps the main looper while the clients answer on
 * other threads. putFids and key share one record key, code:date:A or D, so later updates and the
 * user and watch paths all address the same flight.
 */
package au.com.bravarel.perthairport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.airport.FirebaseHelper;

import au.com.bravarel.perthairport.controller.FlightDeckFragment;
import au.com.bravarel.perthairport.controller.FlightDetailsFragment;
import au.com.bravarel.perthairport.controller.FlightSearchFragment;
import au.com.bravarel.perthairport.controller.FlightStatusFragment;
import au.com.bravarel.perthairport.controller.TrafficFragment;
import au.com.bravarel.perthairport.universal.AirportModel;
import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.perthairport.perthairport.R;

import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import preferences.AuthPrefs;
import stubs.server.FlightStatsServer;

/**
 * The flight jobs (J6-J10, J12) as a new user meets them through MainActivity: terms accepted and
 * location not asked, the app signs in through the backend stand-in and shows the deck. The FIDS
 * records are written into the Firebase stand-in relative to now (the seed's are dated 2030), for
 * flights of stubs/data/flights.json, so the flight data server answers for the same dates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp-xhdpi")
public class FlightJobsTest {

	/**
	 * FIDS times and key dates are always converted to this zone, so they match the Perth day
	 * whatever the JVM's default zone is.
	 */
	private static final ZoneId PERTH = ZoneId.of("Australia/Perth");
	/**
	 * Date part of a FIDS key: eight digits, year then month then day, with no separators.
	 */
	private static final DateTimeFormatter KEY_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
	/**
	 * Perth wall time with no offset, the form written into ScheduledDateTime and
	 * EstimatedDateTime.
	 */
	private static final DateTimeFormatter FIDS_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Kept so j8 can deliver a new intent to the running activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/** QF570 PER-SYD leaves daily at 06:10 Perth time (flights.json): its next departure. */
	private ZonedDateTime qf570;

	@Before
	public void startAsNewUser() throws Exception {
		// Order matters: seed first, then the FIDS rows written on top of it, then preferences,
		// and only then the launch.
		FirebaseDatabase.seed(new File("stubs/data/firebase-seed.json"));
		ZonedDateTime now = ZonedDateTime.now(PERTH);
		// Today at exactly 06:10:00 Perth time. For example, at 07:00 that time has passed and the
		// next block moves it to tomorrow; at 05:00 today's departure is kept.
		qf570 = now.with(LocalTime.of(6, 10)).withSecond(0).withNano(0);
		// isAfter rather than !isBefore, so a run at exactly 06:10:00.000 also moves to the next
		// day.
		if (!qf570.isAfter(now)) {
			qf570 = qf570.plusDays(1);
		}
		// Three rows: QF570 as the next departure, VA581 arriving two hours ahead, and JQ973
		// departed three hours ago, which j6 expects the board to leave out.
		putFids("QF570", qf570, false, "SYD", "Sydney", "T4", "12", "ONT");
		putFids("VA581", now.plusHours(2), true, "SYD", "Sydney", "T1", "24", "EST");
		putFids("JQ973", now.minusHours(3), false, "MEL", "Melbourne", "T1", "40", "DEP");

		Application app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the values are stored before the activity is built
		// below.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt("agreement_accepted_version", 1)
				.putBoolean("do_not_request_location_permission", true)
				.commit();
		// The package's launcher intent, so MainActivity starts as it would from the home screen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		activity = controller.get();
		runUntil(() -> screen() instanceof FlightDeckFragment && AuthPrefs.getUserId() != null);
	}

	@Test
	public void j6BoardShowsTodaysFlightsLiveAndOpensDetails() throws Exception {
		tap(R.id.action_flights);
		runUntil(() -> screen() instanceof FlightStatusFragment && flightList().getCount() > 0);
		ListView list = flightList();
		// The codes string is the failure message, so a wrong order is visible in the report.
		assertTrue(codes(list), codes(list).startsWith("QF570"));
		assertFalse(codes(list).contains("JQ973"));
		assertEquals("Flights last updated 15 01 08:00", text(R.id.last_update));

		tap(R.id.arrivals);
		runUntil(() -> codes(flightList()).startsWith("VA581"));

		// A new arrival and a new update time arrive live.
		ZonedDateTime sq214 = ZonedDateTime.now(PERTH).plusMinutes(30);
		// At 30 minutes ahead, SQ214 sorts before VA581 at two hours ahead.
		putFids("SQ214", sq214, true, "SIN", "Singapore", "T1", "52", "ONT");
		FirebaseHelper.getReference("data/fids/last_update").setValue("2030-01-15T09:30:00+08:00");
		runUntil(() -> codes(flightList()).startsWith("SQ214 VA581"));
		assertEquals("Flights last updated 15 01 09:30", text(R.id.last_update));

		// SQ214 is delayed past VA581: it is then listed once, after VA581 (the seed's 2030 rows follow).
		String later = codes(flightList()).substring("SQ214 VA581 ".length());
		// Estimated time is set to scheduled plus 3 h, past VA581's +2 h, so SQ214 must move
		// behind it.
		FirebaseHelper.getReference("fids/" + key("SQ214", sq214, true) + "/EstimatedDateTime")
				.setValue(FIDS_TIME.format(sq214.plusHours(3).withZoneSameInstant(PERTH)));
		runUntil(() -> codes(flightList()).startsWith("VA581 SQ214"));
		assertEquals("VA581 SQ214 " + later, codes(flightList()));

		list = flightList();
		// Position 0 is VA581 after the swap above.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		runUntil(() -> screen() instanceof FlightDetailsFragment && "VA581".equals(text(R.id.flight_code)));
	}

	@Test
	public void j7SearchByFlightNumberAndByAirportKeepsRecentSearches() throws Exception {
		openSearch();
		// Before anything is chosen, the direction tabs still answer and the empty field has no
		// clear icon.
		tap(R.id.arrivals);
		tap(R.id.departures);
		// Tapping arrivals then departures must leave departures selected.
		assertFalse(((FlightSearchFragment)screen()).isArrivalsSelected());
		// Index 2 of getCompoundDrawables is the end (right) drawable, which holds the clear icon.
		assertNull(query().getCompoundDrawables()[2]);
		type("qf570");
		// With text the icon shows, and a tap beside it reaches the field.
		assertNotNull(query().getCompoundDrawables()[2]);
		// A touch at (5, 5) is far from the right-hand icon; returning false lets the event go on
		// to the field.
		assertFalse(((View.OnTouchListener)query()).onTouch(query(), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0)));
		assertEquals("Search for Qantas (QF) QF570", text(R.id.flight_code_search));
		tap(R.id.flight_code_search_wrap);
		runUntil(() -> results().getAdapter() != null);
		Calendar today = Calendar.getInstance();
		// codes() puts a space after each code, so one result reads "QF570 ".
		assertEquals("QF570 ", codes(results()));
		FlightModel found = (FlightModel)results().getItemAtPosition(0);
		// The found flight must fall on today's day of month, taken from the default-zone
		// Calendar.
		assertEquals(today.get(Calendar.DAY_OF_MONTH), found.perthScheduledTime().get(Calendar.DAY_OF_MONTH));
		// A null view is enough here because only the position is used.
		results().performItemClick(null, 0, 0);
		runUntil(() -> screen() instanceof FlightDetailsFragment && "QF570".equals(text(R.id.flight_code)));

		// A new search screen offers the recent search first, then finds the flights from Sydney
		// arriving the day after tomorrow.
		activity.onBackPressed();
		activity.onBackPressed();
		openSearch();
		// The first suggestion is a String[] joined with spaces, so the recent search is expected
		// to hold airline code and number as separate entries.
		assertEquals("QF 570", TextUtils.join(" ", (String[])query().getAdapter().getItem(0)));
		type("Sydney");
		// Waits until the first item is an AirportModel, not a recent-search String[] still in the
		// adapter.
		runUntil(() -> query().getAdapter().getCount() > 0 && query().getAdapter().getItem(0) instanceof AirportModel);
		assertEquals("SYD", ((AirportModel)query().getAdapter().getItem(0)).iataCode);
		// Picks suggestion 0, checked above to be SYD, with null parent and view.
		query().getOnItemClickListener().onItemClick(null, null, 0, 0);
		runUntil(() -> results().getAdapter() != null);
		tap(R.id.arrivals);
		tap(R.id.date_layout);
		DatePickerDialog picker = (DatePickerDialog)ShadowDialog.getLatestDialog();
		// Calendar.add rolls over month and year, so the 30th of a 31-day month gives the 1st.
		today.add(Calendar.DAY_OF_MONTH, 2);
		// DatePickerDialog takes the same 0-based month as Calendar.MONTH.
		picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Copied into a local so the lambda below can capture it.
		int day = today.get(Calendar.DAY_OF_MONTH);
		runUntil(() -> results().getCount() > 0 && ((FlightModel)results().getItemAtPosition(0)).perthScheduledTime().get(Calendar.DAY_OF_MONTH) == day);
		assertTrue(codes(results()).contains("VA581"));
		// Expected label is dd/MM/yyyy, so the 0-based Calendar.MONTH needs +1.
		assertEquals(String.format("%02d/%02d/%d", today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR)), text(R.id.date));
		for (int i = 0; i < results().getCount(); i++) {
			FlightModel flight = (FlightModel)results().getItemAtPosition(i);
			assertEquals("SYD", flight.departureAirport.iataCode);
			assertTrue(flight.isPerthArrival());
			assertEquals(day, flight.perthScheduledTime().get(Calendar.DAY_OF_MONTH));
		}

		// A flight number the schedules don't know ends in the screen's empty state.
		activity.onBackPressed();
		openSearch();
		type("QF9999");
		tap(R.id.flight_code_search_wrap);
		runUntil(() -> results().getAdapter() != null);
		assertEquals(0, results().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());

		// With the flight data server down, the search says so and shows no results.
		activity.onBackPressed();
		openSearch();
		// Port is read before stopping so the server restarts where the app expects it.
		int port = URI.create(System.getProperty("schedules.url")).getPort();
		FlightStatsServer.stop();
		// The finally restarts the server even if the wait times out, so later tests can still
		// reach it.
		try {
			type("QF570");
			tap(R.id.flight_code_search_wrap);
			runUntil(() -> activity.getString(R.string.flight_search_error).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			FlightStatsServer.start(port);
		}
		assertEquals(0, results().getCount());
	}

	@Test
	@Config(shadows = {DeviceLocation.RealTabHost.class, DeviceLocation.RealTabSpec.class})
	public void j8DetailsShowTimesInEachZoneTerminalGateAndLiveFids() throws Exception {
		tap(R.id.action_flights);
		runUntil(() -> codes(flightList()).startsWith("QF570"));
		// Opens row 0, which the wait above made QF570.
		flightList().performItemClick(null, 0, 0);
		runUntil(() -> screen() instanceof FlightDetailsFragment && "Sydney".equals(text(R.id.arrival_city)));
		assertEquals("QF570", text(R.id.flight_code));
		assertEquals("PER", text(R.id.departure_airport));
		assertEquals("SYD", text(R.id.arrival_airport));
		// 06:10 in Perth, 245 minutes to Sydney (UTC+10 in flights.json): 12:15 there.
		assertEquals("06:10", text(R.id.departure_time));
		assertEquals("12:15", text(R.id.arrival_time));
		assertEquals("T4", text(R.id.terminal));
		assertEquals("12", text(R.id.gate));
		assertEquals("On Time", text(R.id.departure_status));

		// Same key as the earlier row, so this rewrites QF570's record with gate 18 and status
		// BOR.
		putFids("QF570", qf570, false, "SYD", "Sydney", "T4", "18", "BOR");
		runUntil(() -> "18".equals(text(R.id.gate)));
		assertEquals("Boarding", text(R.id.departure_status));

		// A flight the flight data server doesn't know, opened from a link, ends in the error state.
		Intent link = new Intent(activity, MainActivity.class).putExtra("flight_key", key("QF9999", qf570, false));
		// Reset so the new intent is not dropped by the one-second navigation guard.
		activity.lastClickTime = 0;
		controller.newIntent(link);
		// The null check comes first because the error view may not exist until the screen is
		// built.
		runUntil(() -> activity.findViewById(R.id.error) != null && activity.findViewById(R.id.error).isShown());
		assertFalse(activity.findViewById(R.id.content).isShown());

		// Back on QF570's details, its terminal still opens the traffic screen.
		activity.onBackPressed();
		runUntil(() -> "QF570".equals(text(R.id.flight_code)));
		tap(R.id.terminal_wrap);
		runUntil(() -> screen() instanceof TrafficFragment);
	}

	@Test
	public void j9FollowAFlightThenAddTheReturnFlight() throws Exception {
		String uid = AuthPrefs.getUserId();
		String key = key("QF570", qf570, false);
		tap(R.id.action_flights);
		runUntil(() -> codes(flightList()).startsWith("QF570"));
		flightList().performItemClick(null, 0, 0);
		runUntil(() -> screen() instanceof FlightDetailsFragment && activity.findViewById(R.id.watch_flight).isShown());
		tap(R.id.watch_flight);
		runUntil(() -> activity.findViewById(R.id.return_flight).isShown());
		// Following writes notify under both the user's flights and the flight's watchers.
		assertEquals(true, StartAppTest.readValue("users/" + uid + "/flights/" + key + "/notify"));
		assertEquals(true, StartAppTest.readValue("watches/" + key + "/watchers/" + uid + "/notify"));

		tap(R.id.return_flight);
		runUntil(() -> screen() instanceof FlightStatusFragment);
		assertTrue(App.getInstance().isActive());

		tap(R.id.action_home);
		runUntil(() -> flightCard() != null);
		assertEquals("QF570", ((TextView)flightCard().findViewById(R.id.flight_code)).getText().toString());
	}

	@Test
	public void j10StopFollowingFromTheDeck() throws Exception {
		String uid = AuthPrefs.getUserId();
		String key = followOnTheDeck();
		flightCard().findViewById(R.id.dismiss).performClick();
		runUntil(() -> flightCard() == null);
		assertNull(StartAppTest.readValue("users/" + uid + "/flights/" + key));
		assertNull(StartAppTest.readValue("watches/" + key + "/watchers/" + uid));

		// A later FIDS update of that flight leaves the deck as it is.
		putFids("QF570", qf570, false, "SYD", "Sydney", "T4", "18", "BOR");
		// The condition holds at once, so this just runs the ten trailing 100 ms idles and lets
		// the FIDS update land before the check.
		runUntil(() -> true);
		assertNull(flightCard());
	}

	@Test
	public void j12WeatherCardForAFollowedFlight() throws Exception {
		followOnTheDeck();
		// Card type 4 counts as ready only once its origin summary has text.
		runUntil(() -> card(4) != null && ((TextView)card(4).findViewById(R.id.origin_summary)).length() > 0);
		View weather = card(4);
		assertEquals("Perth", ((TextView)weather.findViewById(R.id.origin_city)).getText().toString());
		assertEquals("Sydney", ((TextView)weather.findViewById(R.id.destination_city)).getText().toString());
		// Matches letters and spaces, a number and " °C", for example "Sunny 24 °C".
		assertTrue(((TextView)weather.findViewById(R.id.origin_summary)).getText().toString().matches("[A-Za-z ]+ \\d+ \u00b0C"));
		assertTrue(((TextView)weather.findViewById(R.id.destination_summary)).getText().toString().matches("[A-Za-z ]+ \\d+ \u00b0C"));
	}

	/** The next QF570 is stored as followed by the user; the deck, opened again, shows it. */
	private String followOnTheDeck() throws InterruptedException {
		String uid = AuthPrefs.getUserId();
		String key = key("QF570", qf570, false);
		// Writes the follow records directly instead of tapping watch_flight.
		FirebaseHelper.getReference("users/" + uid + "/flights/" + key + "/notify").setValue(true);
		FirebaseHelper.getReference("watches/" + key + "/watchers/" + uid + "/notify").setValue(true);
		// Leaving for the board and coming back rebuilds the deck with the follow in place.
		tap(R.id.action_flights);
		tap(R.id.action_home);
		runUntil(() -> flightCard() != null);
		return key;
	}

	private View flightCard() {
		// Card type 2 is the flight card.
		return card(2);
	}

	/** The deck's card view of that card type, or null. */
	private View card(int type) {
		RecyclerView cards = activity.findViewById(R.id.card_list);
		// Only the RecyclerView's attached children are scanned, so a card scrolled off screen
		// reads as null. A missing list also returns null.
		for (int i = 0; cards != null && i < cards.getChildCount(); i++) {
			if (cards.getChildViewHolder(cards.getChildAt(i)).getItemViewType() == type) {
				return cards.getChildAt(i);
			}
		}
		return null;
	}

	private void openSearch() throws InterruptedException {
		tap(R.id.action_flights);
		runUntil(() -> screen() instanceof FlightStatusFragment);
		// Clicks the options-menu item through the activity's shadow.
		shadowOf(activity).clickMenuItem(R.id.action_flight_search);
		runUntil(() -> screen() instanceof FlightSearchFragment && query() != null);
	}

	private AutoCompleteTextView query() {
		return activity.findViewById(R.id.search_query);
	}

	private ListView results() {
		return activity.findViewById(R.id.search_results);
	}

	private void type(String text) {
		query().setText(text);
		// Runs whatever setText queued on the main looper before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView flightList() {
		return activity.findViewById(R.id.flights_list);
	}

	private static String codes(ListView list) {
		// Each code is followed by a space, so startsWith checks the order of the first rows.
		StringBuilder codes = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			codes.append(((FlightModel)list.getItemAtPosition(i)).getFlightCode()).append(' ');
		}
		return codes.toString();
	}

	private static void putFids(String code, ZonedDateTime time, boolean arrival, String port, String portName, String terminal, String gate, String status) {
		// Writes the whole record at fids/<key> in one setValue, in field insertion order.
		Map<String, Object> fids = new LinkedHashMap<>();
		fids.put("FlightNumber", code);
		fids.put("AirlineCode", code.substring(0, 2));
		// Any code other than QF or VA gets the generic name AIRLINE.
		fids.put("AirlineName", code.startsWith("QF") ? "QANTAS" : code.startsWith("VA") ? "VIRGIN AUSTRALIA" : "AIRLINE");
		// Only SIN rows are marked international (I).
		fids.put("DomInt", port.equals("SIN") ? "I" : "D");
		// DA marks an arrival and DD a departure.
		fids.put("Nature", arrival ? "DA" : "DD");
		fids.put("RoutePort", port);
		fids.put("RoutePortName", portName);
		fids.put("Gate", gate);
		fids.put("Terminal", terminal);
		// Converted to Perth wall time even when time carries another zone.
		fids.put("ScheduledDateTime", FIDS_TIME.format(time.withZoneSameInstant(PERTH)));
		fids.put("Status", status);
		FirebaseHelper.getReference("fids/" + key(code, time, arrival)).setValue(fids);
	}

	private static String key(String code, ZonedDateTime time, boolean arrival) {
		// For example, the next QF570 departure gives "QF570:" plus its Perth date in yyyyMMdd
		// plus ":D".
		return code + ":" + KEY_DATE.format(time.withZoneSameInstant(PERTH)) + (arrival ? ":A" : ":D");
	}

	private Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private String text(int id) {
		TextView view = activity.findViewById(id);
		// Returns null while the view is absent, so conditions can poll before a screen is built.
		return view == null ? null : view.getText().toString();
	}

	/** A tap on a view of the current screen (the navigation's one-second guard has passed). */
	private void tap(int id) {
		activity.lastClickTime = 0;
		activity.findViewById(id).performClick();
		// Runs the work the click queued before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The clients answer on background threads: the main looper is run (its clock moved on) until
	 * the condition holds, then a little longer for the screen's fades.
	 */
	private static void runUntil(BooleanSupplier condition) throws InterruptedException {
		// A 20-second wall-clock limit; failing it fails the test with "timed out".
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// The sleep gives the background threads real time to answer.
			Thread.sleep(20);
			// Each pass moves the looper's clock on by 100 ms and runs what falls due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// One more second of looper time after the condition holds.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
