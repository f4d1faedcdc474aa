/*
 * Tests AerisWeatherClient.loadWeatherCard against the servers that StubServers starts. The input
 * is the QF570 flight fetched for today through FlightStatsClient. The tests check the cities and
 * the per-airport hours on the card, and the user and query that reached the "forecasts" endpoint.
 * They also check that an airport without a forecast leaves only the destination side empty.
 */
package au.com.bravarel.perthairport.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.util.CalendarUtil;

import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.bravarel.perthairport.universal.cards.WeatherCardInfo;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import preferences.AuthPrefs;
import stubs.server.BackendServer;
import stubs.server.StubServers;
import support.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class AerisWeatherClientTest {

	private FlightModel flight;

	@Before
	public void setUp() {
		StubServers.startAll();
		PreferenceHelper.init(RuntimeEnvironment.getApplication());
		AuthPrefs.setUserId("u-weather");
		Calendar today = CalendarUtil.now();
		// The flight is fetched through FlightStatsClient, so each test starts from a flight as
		// parsed from the server; getFlightStatuses takes a 1-based month, hence the +1 on the
		// 0-based Calendar.MONTH.
		flight = new FlightStatsClient().getFlightStatuses("QF", "570", false,
				today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)).blockingFirst().get(0);
	}

	/**
	 * Truncates to a whole hour of epoch time, for example 5,430,000 ms (1 h 30 min 30 s) becomes
	 * 3,600,000 ms.
	 */
	private static long hourOf(Calendar time) {
		return time.getTimeInMillis() - time.getTimeInMillis() % 3600000L;
	}

	@Test
	public void asksEachAirportForTheForecastAtItsOwnTime() {
		WeatherCardInfo card = new AerisWeatherClient().loadWeatherCard(flight).blockingFirst().get();
		assertEquals("Perth Sydney", card.originCity + " " + card.destinationCity);
		// Each side of the card holds the scheduled gate time rounded down to its hour, departure
		// for the origin and arrival for the destination.
		assertEquals(hourOf(flight.scheduledGateDeparture), card.originDate.getTimeInMillis());
		assertEquals(hourOf(flight.scheduledGateArrival), card.destinationDate.getTimeInMillis());
		// The user is the id set in setUp, and the query carries the arrival time in epoch
		// seconds; both values come from the same last recorded forecasts request.
		assertEquals("u-weather from=" + flight.scheduledGateArrival.getTimeInMillis() / 1000,
				BackendServer.lastRequest("forecasts").get("user") + " " + BackendServer.lastRequest("forecasts").get("query"));

		// With no user yet, the forecasts are asked for without the user header.
		AuthPrefs.setUserId(null);
		// A fresh client is built after clearing the user id, and the card still has both cities.
		card = new AerisWeatherClient().loadWeatherCard(flight).blockingFirst().get();
		assertEquals("Perth Sydney", card.originCity + " " + card.destinationCity);
		assertNull(BackendServer.lastRequest("forecasts").get("user"));
	}

	@Test
	public void leavesOutTheSideOfAPlaceWithoutForecast() {
		// This arrival code has no forecast, while the origin stays Perth and keeps its side of
		// the card.
		flight.arrivalAirport.iataCode = "ZZZ";
		WeatherCardInfo card = new AerisWeatherClient().loadWeatherCard(flight).blockingFirst().get();
		assertEquals("Perth", card.originCity);
		assertNull(card.destinationCity);
		assertNull(card.destinationDate);
	}
}
