/*
 * Checks lookups and searches over the shipped airline and airport data through StaticDataClient,
 * the ranking used to order airport results, and FlightCache's store, replace, remove and purge.
 * Each test builds its own client or cache on the Robolectric application context.
 */
package au.com.bravarel.perthairport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.util.JsonPathReader;

import au.com.bravarel.perthairport.client.StaticDataClient;
import au.com.bravarel.perthairport.universal.AirlineModel;
import au.com.bravarel.perthairport.universal.AirportModel;
import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.bravarel.perthairport.universal.ModelBase;
import au.com.bravarel.perthairport.universal.cache.AndroidOpenHelperCreator;
import au.com.bravarel.perthairport.universal.cache.FlightCache;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shipped airline and airport data, and the flight cache. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void findsAirlinesByCodeAndAirportsByPrefix() {
		// A fresh client on the application context reads the shipped data.
		StaticDataClient client = new StaticDataClient(context);
		AirlineModel qantas = client.getAirlineByIataCode("QF");
		assertEquals("Qantas", qantas.name);
		assertEquals("QFA", qantas.icaoCode);
		assertEquals("Garuda Indonesia", client.getAirlineByIataCode("GA").name);
		// An unknown code gives null rather than an exception.
		assertNull(client.getAirlineByIataCode("ZZ"));
		// blockingFirst waits for the first list emitted.
		assertEquals("SQ", client.searchAirlines("sing", false).blockingFirst().get(0).iataCode);

		// The prefix "Per" must match exactly one airport.
		List<AirportModel> perth = client.searchAirports("Per").blockingFirst();
		assertEquals(1, perth.size());
		AirportModel per = perth.get(0);
		assertEquals("PER Perth Australia Australia/Perth", per.cityCode + " " + per.city + " " + per.countryName + " " + per.timezoneName);
		// Zero delta: the offset must be exactly 8.
		assertEquals(8f, per.utcOffset, 0f);
		// Latitude only needs to be within 0.01.
		assertEquals(-31.94, per.location.latitude, 0.01);
		assertEquals("Singapore Changi Airport", client.searchAirportsByMode("SIN", true).blockingFirst().get(0).name);

		// The rows carry what the ranking reads: both Bangkok airports are found by city, the
		// busier route first.
		List<AirportModel> bangkok = client.searchAirports("bangk").blockingFirst();
		// Ranking is set after the lists are fetched and before sorting. DMK has rank 1 and BKK
		// rank 2, and BKK is expected first.
		AirportModel.initRanking(JsonPathReader.parseJsonObject(
				"{\"routes\":[{\"code\":\"DMK\",\"rank\":1},{\"code\":\"BKK\",\"rank\":2}]}"));
		bangkok.sort(ModelBase.getComparator("Bangkok"));
		assertEquals("BKK", bangkok.get(0).iataCode);
		assertEquals("DMK", bangkok.get(1).iataCode);

		// Of two airports with the same rank, the Australian one scores higher.
		AirportModel darwin = client.searchAirportsByMode("DRW", true).blockingFirst().get(0);
		AirportModel dubai = client.searchAirportsByMode("DXB", true).blockingFirst().get(0);
		// Both airports get rank 2, so the scores below differ only by country.
		AirportModel.initRanking(JsonPathReader.parseJsonObject(
				"{\"routes\":[{\"code\":\"DRW\",\"rank\":2},{\"code\":\"DXB\",\"rank\":2}]}"));
		assertTrue(darwin.getSearchResultScore("D") > dubai.getSearchResultScore("D"));
	}

	@Test
	public void cachesFlightsByKey() {
		// Each test builds its own cache on the application context.
		FlightCache cache = new FlightCache(new AndroidOpenHelperCreator(context));
		FlightModel qantas = flight("QF", "SYD", "PER");
		FlightModel singapore = flight("SQ", "PER", "SIN");
		cache.cacheFlight(qantas);
		cache.cacheFlight(singapore);

		// Read back by firebaseKey and compared through the string key, time and airline.
		FlightModel read = cache.getCachedFlight(qantas.firebaseKey());
		assertEquals(qantas.firebaseStringKey(), read.firebaseStringKey());
		assertEquals(qantas.scheduledGateArrival.getTimeInMillis(), read.scheduledGateArrival.getTimeInMillis());
		assertEquals("Qantas", read.airline.name);

		// Caching the same flight again replaces its entry.
		qantas.arrivalGate = "14";
		cache.cacheFlight(qantas);
		// Still two entries, so the second cacheFlight of the same key replaced it instead of
		// adding one.
		assertEquals(2, cache.getAllCachedFlights().size());
		assertEquals("14", cache.getCachedFlight(qantas.firebaseKey()).arrivalGate);

		cache.uncacheFlight(singapore);
		assertNull(cache.getCachedFlight(singapore.firebaseKey()));
		assertEquals(1, cache.getAllCachedFlights().size());
		// Purge leaves the cache empty.
		cache.purgeCachedFlights();
		assertTrue(cache.getAllCachedFlights().isEmpty());
	}

	private static FlightModel flight(String airline, String from, String to) {
		// Both airports use offset 8 and the two times are 18000 s (5 h) apart. Any code other
		// than QF is named as the second airline.
		return FlightModel.fromCacheJson(JsonPathReader.parseJsonObject("{\"airline\":{\"iata\":\"" + airline
				+ "\",\"name\":\"" + (airline.equals("QF") ? "Qantas" : "Singapore Airlines") + "\"},\"flightNumber\":\"123\","
				+ "\"departureAirport\":{\"iata\":\"" + from + "\",\"utcOffsetHours\":8},"
				+ "\"arrivalAirport\":{\"iata\":\"" + to + "\",\"utcOffsetHours\":8},"
				+ "\"scheduledGateDeparture\":1767225600,\"scheduledGateArrival\":1767243600,\"arrivalGate\":\"12\"}"));
	}
}
