/*
 * Tests the status, schedule and route lookups of FlightStatsClient for today's date against the
 * flight server that StubServers starts. The tests check airports, airline, terminal, delay and
 * times. perthTime renders each Calendar in CalendarUtil's zone as "MMdd:HH:mm", and todayAt and
 * dayBefore build the expected strings in the same shape, so times compare as text. A route to an
 * airport the server rejects must end in an error with no values.
 */
package au.com.bravarel.perthairport.client;

import static org.junit.Assert.assertEquals;

import app.util.CalendarUtil;

import au.com.bravarel.perthairport.universal.FlightModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import preferences.AuthPrefs;
import stubs.server.StubServers;
import support.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class FlightStatsClientTest {

	private FlightStatsClient client;
	/**
	 * Today's date is read once per test instance; month is stored 1-based, as the client calls
	 * take it.
	 */
	private final Calendar today = CalendarUtil.now();
	private final int year = today.get(Calendar.YEAR);
	private final int month = today.get(Calendar.MONTH) + 1;
	private final int day = today.get(Calendar.DAY_OF_MONTH);

	@Before
	public void setUp() {
		StubServers.startAll();
		PreferenceHelper.init(RuntimeEnvironment.getApplication());
		AuthPrefs.setUserId("u-flights");
		client = new FlightStatsClient();
	}

	private static String perthTime(Calendar time) {
		// The flight time is copied into a CalendarUtil calendar, so its fields are read in that
		// zone rather than the flight's own.
		Calendar perth = CalendarUtil.now();
		perth.setTimeInMillis(time.getTimeInMillis());
		// For example 9 March at 14:15 gives "0309:14:15".
		return String.format("%02d%02d:%02d:%02d", perth.get(Calendar.MONTH) + 1, perth.get(Calendar.DAY_OF_MONTH), perth.get(Calendar.HOUR_OF_DAY), perth.get(Calendar.MINUTE));
	}

	private String todayAt(String hourMinute) {
		return String.format("%02d%02d:%s", month, day, hourMinute);
	}

	private String dayBefore(String hourMinute) {
		// The clone keeps the today field unchanged, and add rolls across months, so 1 March gives
		// the last day of February.
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		return String.format("%02d%02d:%s", yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH), hourMinute);
	}

	@Test
	public void readsStatusesAndSchedulesWithTheirAirports() {
		// QF10 and QF9 arriving today left yesterday (Perth time).
		List<FlightModel> statuses = client.getFlightStatuses("QF", "10", true, year, month, day).blockingFirst();
		FlightModel delayed = statuses.get(0);
		assertEquals("LHR PER Qantas 3", delayed.departureAirport.iataCode + " " + delayed.arrivalAirport.iataCode + " " + delayed.airline.name + " " + delayed.arrivalTerminal);
		assertEquals(dayBefore("21:15"), perthTime(delayed.scheduledGateDeparture));
		assertEquals(todayAt("14:15"), perthTime(delayed.scheduledGateArrival));
		assertEquals(todayAt("14:35"), perthTime(delayed.estimatedGateArrival));
		// 20 minutes is the gap between the scheduled 14:15 and the estimated 14:35 arrival.
		assertEquals(20, delayed.arrivalGateDelayMinutes);

		FlightModel scheduled = client.getScheduledFlights("QF", "9", true, year, month, day).blockingFirst().get(0);
		assertEquals(dayBefore("18:45"), perthTime(scheduled.scheduledGateDeparture));
		// The arrival airport of QF9 reports a zero UTC offset.
		assertEquals(0f, scheduled.arrivalAirport.utcOffset, 0f);

		List<String> route = new ArrayList<>();
		for (FlightModel flight : client.getRouteScheduledFlights("PER", "SYD", false, year, month, day).blockingFirst()) {
			route.add(flight.getFlightCode() + "@" + perthTime(flight.scheduledGateDeparture));
		}
		// Route flights are expected in departure order, QF570 at 06:10 before VA580 at 13:30.
		assertEquals(Arrays.asList("QF570@" + todayAt("06:10"), "VA580@" + todayAt("13:30")), route);
	}

	@Test
	public void failsOnAnAirportTheServiceRejects() {
		// The lookup must emit no flights at all before failing.
		client.getRouteScheduledFlights("PER", "ZZZ", false, year, month, day).test().assertNoValues().assertError(Throwable.class);
	}
}
