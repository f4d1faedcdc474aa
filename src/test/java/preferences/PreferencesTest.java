/*
 * Tests the preference stores, which all use PreferenceHelper's single SharedPreferences. It
 * checks that the auth token holds for 24 hours from firebase_auth_date, and that RecentSearches
 * keeps the five newest searches, newest first, in recentSearch0 to recentSearch4. init runs
 * before each test so the helper has the Robolectric application.
 */
package preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	private static final long HOUR = 3600_000L;

	@Before
	public void init() {
		PreferenceHelper.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void authTokenHoldsFor24HoursInTheOneStore() {
		// No token has been stored yet, so it is not valid.
		assertFalse(AuthPrefs.isAuthTokenValid());
		AuthPrefs.setUserId("u1");
		AuthPrefs.setAuthToken("t1");
		assertEquals("t1", AuthPrefs.getAuthToken());
		assertTrue(AuthPrefs.isSignedIn());

		SharedPreferences prefs = PreferenceHelper.getPreferences();
		// Backdates the token by writing its date directly: 23 hours old still returns the token,
		// 25 hours old returns null and signs out, though the user id stays stored.
		prefs.edit().putLong("firebase_auth_date", System.currentTimeMillis() - 23 * HOUR).apply();
		assertEquals("t1", AuthPrefs.getAuthToken());
		prefs.edit().putLong("firebase_auth_date", System.currentTimeMillis() - 25 * HOUR).apply();
		assertNull(AuthPrefs.getAuthToken());
		assertFalse(AuthPrefs.isSignedIn());

		// Every PreferenceHelper name reads the one file.
		assertEquals("u1", PreferenceHelper.getDefaultPreferences(RuntimeEnvironment.getApplication()).getString("user_id", null));
	}

	@Test
	public void recentSearchesKeepTheFiveNewestFirst() {
		RecentSearches searches = RecentSearches.getInstance();
		// Six searches into five slots: the oldest, SYD, is dropped.
		for (String search : new String[] {"SYD", "MEL", "QF583", "BNE", "ADL", "SIN"}) {
			searches.addSearch(search(search));
		}
		assertEquals(Arrays.asList("SIN", "ADL", "BNE", "QF583", "MEL"), names(searches));

		// Searching again moves the earlier entry to the front.
		searches.addSearch(search("QF583"));
		// QF583 moves to the front instead of being added twice, and MEL is still kept because the
		// count stays at five.
		assertEquals(Arrays.asList("QF583", "SIN", "ADL", "BNE", "MEL"), names(searches));

		SharedPreferences prefs = PreferenceHelper.getPreferences();
		// Slots hold each search as JSON; the flight number "583" is in slot 0, and the tag field
		// is not written.
		assertTrue(prefs.getString("recentSearch0", "").contains("\"583\""));
		assertTrue(prefs.getString("recentSearch4", "").contains("\"MEL\""));
		assertFalse(prefs.getString("recentSearch1", "").contains("tag"));
	}

	/**
	 * A QF prefix makes a flight-code search with carrier and number; anything else is an airport
	 * search. The tag holds the name for reading the order back.
	 */
	private static Map<String, Object> search(String name) {
		Map<String, Object> search = new HashMap<>();
		if (name.startsWith("QF")) {
			search.put("type", "type_flight_code");
			search.put("carrier", "QF");
			search.put("flightNumber", name.substring(2));
		} else {
			search.put("type", "type_airport");
			search.put("airport", name);
		}
		search.put("tag", name);
		return search;
	}

	private static List<Object> names(RecentSearches searches) {
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < searches.size(); i++) {
			names.add(searches.get(i).get("tag"));
		}
		return names;
	}
}
