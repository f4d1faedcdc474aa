/*
 * Drives the traffic and parking-spot screens through MainActivity as a user reaches them, then
 * checks the maps, lists, stored values and sent intents. setUp runs before each test and seeds
 * the database, marks the agreement accepted and grants fine location; each test then calls start,
 * which sets the device fix before MainActivity is built. From there the tests act only through
 * views, the bottom navigation, the options menu and map markers, and advance the main looper with
 * run between steps, since results arrive on background threads. The helpers locate views, deck
 * cards and the map inside a screen, and wait for text.
 */
package au.com.bravarel.perthairport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.airport.FirebaseHelper;

import au.com.bravarel.perthairport.controller.ParkingLocationFragment;
import au.com.bravarel.perthairport.controller.TrafficFragment;
import au.com.bravarel.perthairport.universal.LocationConstants;
import au.com.bravarel.perthairport.universal.cards.Cards;
import au.com.perthairport.perthairport.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import preferences.AuthPrefs;

/**
 * J13 traffic and J20 the parking spot, from MainActivity as a user meets them: terms accepted,
 * location granted, the device reporting a fix (DeviceLocation), the stand-in servers answering.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceLocation.ShadowBuilder.class, DeviceLocation.ShadowClient.class,
		DeviceLocation.RealTabHost.class, DeviceLocation.RealTabSpec.class},
		instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.internal.location"})
public class TrafficAndParkingSpotTest {

	// Set by start, so every test must call start before any helper that reads views or fragments.
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Seeded again for each test, so data written by one test, such as a followed flight or a
		// parking spot, is replaced before the next.
		FirebaseDatabase.seed(new File("stubs/data/firebase-seed.json"));
		Application app = RuntimeEnvironment.getApplication();
		// With version 1 recorded as accepted, the first screen is not the terms screen that
		// StartAppTest expects on a first start.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("agreement_accepted_version", 1).commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private void start(double latitude, double longitude) throws InterruptedException {
		// Must be set before the activity is built, because the app may read the last known
		// location during startup; the shadow's resetter clears it between tests.
		ShadowFusedLocationApi.lastLocation = DeviceLocation.at(latitude, longitude);
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Thirty passes give about 1.5 s of real time and 3 s of looper time for the first screen
		// and its loads.
		run(30);
	}

	@Test
	public void trafficShowsTheRouteIncidentsAndHandsDirectionsToAMapsApp() throws Exception {
		// West of the airport, so that the straight route to the T3 drop-off passes the roadworks.
		start(-31.929944, 115.911921);
		Application app = RuntimeEnvironment.getApplication();
		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		geo.addCategory(Intent.CATEGORY_DEFAULT);
		geo.addDataScheme("geo");
		ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
		// Registers an activity that accepts ACTION_VIEW with the geo scheme, so the directions
		// intent resolves to an installed activity.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);

		this.<BottomNavigationView>view(R.id.bottom_nav).setSelectedItemId(R.id.action_more);
		run(10);
		view(R.id.traffic_conditions_wrap).performClick();
		run(30);
		Fragment screen = top();
		assertTrue(screen instanceof TrafficFragment);
		// The map comes from the screen's child SupportMapFragment with this tag; see map.
		GoogleMap map = map(screen, "traffic_map");

		// The route from the device to the terminal drop-off (a new user has no booking), its end marked.
		assertEquals(1, map.getPolylines().size());
		List<LatLng> route = map.getPolylines().get(0).getPoints();
		assertNear(LocationConstants.kT3DropOff.latitude, LocationConstants.kT3DropOff.longitude, route.get(route.size() - 1));
		assertNear(-31.929944, 115.911921, route.get(0));

		// Route incidents: the roadworks on the way; all incidents: the feed's three current ones, each with a marker.
		RecyclerView routeList = view(R.id.route_incidents);
		assertEquals(1, routeList.getAdapter().getItemCount());
		// Goes from 2 markers here to 4 after the all-incidents tab lists 3, so each listed
		// incident has one marker and one more marks the route's end.
		assertEquals(2, map.getMarkers().size());
		this.<TabHost>view(android.R.id.tabhost).setCurrentTabByTag("all_incidents");
		run(2);
		assertEquals(3, this.<RecyclerView>view(R.id.all_incidents).getAdapter().getItemCount());
		assertEquals(4, map.getMarkers().size());

		// A marker's incident in the details panel; back closes the panel, not the screen.
		Marker crash = null;
		for (Marker marker : map.getMarkers()) {
			// Matches the marker whose latitude lies within 1e-6 of -31.9464; if none matches,
			// crash stays null and clickMarker receives null.
			if (Math.abs(marker.getPosition().latitude + 31.9464) < 1e-6) crash = marker;
		}
		map.clickMarker(crash);
		run(2);
		assertEquals(View.VISIBLE, view(R.id.details_wrap).getVisibility());
		assertEquals("Two-vehicle crash on Tonkin Highway northbound near Airport Drive. Left lane closed.", this.<TextView>view(R.id.incident_details).getText().toString());
		// The panel hides but top is still the traffic screen, so this back press was consumed by
		// the panel.
		activity.onBackPressed();
		run(2);
		assertEquals(View.GONE, view(R.id.details_wrap).getVisibility());
		assertTrue(top() instanceof TrafficFragment);

		// "Directions": a geo: intent to the maps app, to the destination with its label.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(activity).clickMenuItem(R.id.action_traffic_directions);
		run(5);
		Intent directions = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// Locale.ROOT keeps a dot as the decimal separator; %.6f writes six decimals, so 1.5 would
		// become 1.500000.
		assertEquals(Uri.parse(String.format(Locale.ROOT, "geo:0,0?q=%.6f,%.6f(Perth Airport)",
				LocationConstants.kT3DropOff.latitude, LocationConstants.kT3DropOff.longitude)), directions.getData());

		// The deck's traffic card for a followed flight (tomorrow's QF570, which FIDS moves to T1) opens
		// the same screen with its route, to the T1 drop-off.
		LocalDate tomorrow = LocalDate.now(ZoneId.of("Australia/Perth")).plusDays(1);
		// The key is flight, BASIC_ISO_DATE (yyyyMMdd) and D, the same form used for the fids
		// entry and the user's followed flight.
		String qf570 = "QF570:" + tomorrow.format(DateTimeFormatter.BASIC_ISO_DATE) + ":D";
		FirebaseHelper.getReference("fids/%s", qf570).setValue(Map.of("Terminal", "T1", "DomInt", "D", "Nature", "DD"));
		FirebaseHelper.getReference("users/%s/flights/%s", AuthPrefs.getUserId(), qf570).setValue(true);
		this.<BottomNavigationView>view(R.id.bottom_nav).setSelectedItemId(R.id.action_home);
		run(30);
		RecyclerView deck = view(R.id.card_list);
		deck.scrollToPosition(cardAt(deck, Cards.kTraffic));
		run(2);
		deck.findViewHolderForAdapterPosition(cardAt(deck, Cards.kTraffic)).itemView.performClick();
		run(10);
		assertTrue(top() instanceof TrafficFragment);
		// Opening traffic from the home deck also moves the bottom navigation to the More item.
		assertEquals(R.id.action_more, this.<BottomNavigationView>view(R.id.bottom_nav).getSelectedItemId());
		map = map(top(), "traffic_map");
		assertEquals(1, map.getPolylines().size());
		route = map.getPolylines().get(0).getPoints();
		assertNear(-31.929944, 115.911921, route.get(0));
		assertNear(LocationConstants.kT1DropOff.latitude, LocationConstants.kT1DropOff.longitude, route.get(route.size() - 1));
	}

	@Test
	public void parkingSpotIsLockedShownOnTheDeckAndCleared() throws Exception {
		// At the airport: the deck offers to save the parking spot.
		start(-31.9380, 115.9650);
		RecyclerView deck = view(R.id.card_list);
		deck.scrollToPosition(cardAt(deck, Cards.kParkingLocation));
		run(2);
		deck.findViewHolderForAdapterPosition(cardAt(deck, Cards.kParkingLocation)).itemView.performClick();
		// A tap on the lock before the spot and the map are in does nothing.
		for (int i = 0; i < 500 && view(R.id.lock_wrap) == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		view(R.id.lock_wrap).performClick();
		run(10);
		// The early tap stored nothing for the user.
		assertNull(StartAppTest.readValue("users/" + AuthPrefs.getUserId() + "/parking_location"));
		Fragment screen = top();
		assertTrue(screen instanceof ParkingLocationFragment);
		assertEquals(R.id.action_parking_location, this.<BottomNavigationView>view(R.id.bottom_nav).getSelectedItemId());
		GoogleMap map = map(screen, "parking_map");
		// Before any pan, the camera is on the device fix given to start.
		assertNear(-31.9380, 115.9650, map.getCameraPosition().target);

		// Pan to the spot: its address is shown.
		Address address = new Address(Locale.ROOT);
		address.setAddressLine(0, "Car park P3, Airport Drive");
		// Reads the fragment's private field named geocoder; the result it returns must be set
		// before the camera moves, as the move starts the address lookup.
		Geocoder geocoder = ReflectionHelpers.getField(screen, "geocoder");
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-31.9391, 115.9672)));
		// Waits up to 40 passes for the address to appear in the description view.
		runUntilText(R.id.description, "Car park P3, Airport Drive");

		// Lock: stored for the user, the car marker placed; the deck shows the spot.
		view(R.id.lock_wrap).performClick();
		run(2);
		Map<?, ?> stored = (Map<?, ?>)StartAppTest.readValue("users/" + AuthPrefs.getUserId() + "/parking_location");
		// The 1e-9 tolerance checks that the stored spot is the panned camera target itself, not a
		// rounded value.
		assertEquals(-31.9391, ((Number)stored.get("latitude")).doubleValue(), 1e-9);
		assertEquals(115.9672, ((Number)stored.get("longitude")).doubleValue(), 1e-9);
		assertEquals(1, map.getMarkers().size());
		this.<BottomNavigationView>view(R.id.bottom_nav).setSelectedItemId(R.id.action_home);
		run(20);
		deck = view(R.id.card_list);
		deck.scrollToPosition(cardAt(deck, Cards.kParkingLocation));
		run(2);
		MapView deckMap = deck.findViewHolderForAdapterPosition(cardAt(deck, Cards.kParkingLocation)).itemView.findViewById(R.id.map);
		GoogleMap[] shown = new GoogleMap[1];
		// The deck card's MapView hands over its map through a callback that needs a looper run
		// before shown[0] is set.
		deckMap.getMapAsync(m -> shown[0] = m);
		run(2);
		assertNear(-31.9391, 115.9672, shown[0].getCameraPosition().target);

		// Back on its tab the spot is locked; unlock clears it.
		this.<BottomNavigationView>view(R.id.bottom_nav).setSelectedItemId(R.id.action_parking_location);
		run(10);
		map = map(top(), "parking_map");
		assertNear(-31.9391, 115.9672, map.getCameraPosition().target);
		assertEquals("Unlock parking spot", this.<TextView>view(R.id.lock_text).getText().toString());
		view(R.id.lock_wrap).performClick();
		run(5);
		assertNull(StartAppTest.readValue("users/" + AuthPrefs.getUserId() + "/parking_location"));
		// After unlocking, the stored spot is gone and the virtual marker is visible again.
		assertEquals(View.VISIBLE, view(R.id.virtual_marker).getVisibility());
	}

	/** The deck's card of that type, once the deck's loads have made it. */
	private static int cardAt(RecyclerView deck, int type) throws InterruptedException {
		// Checks the adapter, then runs one looper pass before trying again; for example, a card
		// appearing after three passes is found on the fourth check, and after 100 failed checks
		// (about 5 s of real time) this throws.
		for (int tries = 0; tries < 100; tries++, run(1)) {
			for (int i = 0; i < deck.getAdapter().getItemCount(); i++) {
				if (deck.getAdapter().getItemViewType(i) == type) return i;
			}
		}
		throw new AssertionError("no card of type " + type);
	}

	private Fragment top() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	// Unchecked cast: a view of another type fails with ClassCastException where the caller
	// assigns it, and a missing id returns null.
	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		return (T)activity.findViewById(id);
	}

	private static GoogleMap map(Fragment screen, String tag) throws InterruptedException {
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment)screen.getChildFragmentManager().findFragmentByTag(tag)).getMapAsync(m -> map[0] = m);
		run(1);
		assertNotNull(map[0]);
		return map[0];
	}

	private static void assertNear(double latitude, double longitude, LatLng point) {
		// A 1e-5 degree tolerance on each coordinate.
		assertEquals(latitude, point.latitude, 1e-5);
		assertEquals(longitude, point.longitude, 1e-5);
	}

	private void runUntilText(int id, String text) throws InterruptedException {
		for (int i = 0; i < 40 && !text.equals(this.<TextView>view(id).getText().toString()); i++) run(1);
		assertEquals(text, this.<TextView>view(id).getText().toString());
	}


	/** The clients answer on background threads: the looper runs, its clock moving on, n times. */
	private static void run(int n) throws InterruptedException {
		// Each pass sleeps 50 ms of real time for the background threads and then advances the
		// looper clock by 100 ms, running whatever falls due.
		for (int i = 0; i < n; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
