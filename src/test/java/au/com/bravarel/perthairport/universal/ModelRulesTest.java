/*
 * Tests the airport model rules against fixed JSON: parsing flight status and schedule entries
 * against an appendix of airlines and airports, merging airport board (FIDS) data onto a flight,
 * flight keys, the card deck built from flights, parking bookings and location, and retail offer
 * filtering. Fixed instants are written as ISO strings with explicit offsets and compared through
 * millis. The deck and offer tests instead place flights and offers at offsets from the current
 * clock through hoursFromNow, so their results follow the real time of the run.
 * FlightModel.terminalMap is static state; the first test fills it and clears it again.
 */
package au.com.bravarel.perthairport.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.util.CalendarUtil;
import app.util.JsonPathReader;
import au.com.bravarel.perthairport.universal.cards.CardDef;
import au.com.bravarel.perthairport.universal.cards.Cards;
import au.com.bravarel.perthairport.universal.cards.RetailOfferCardInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

	/**
	 * Lookup tables passed to every fromJson call; PER carries utcOffsetHours 8 and SYD 11, and
	 * these decide the zone in which each airport's local date strings are read.
	 */
	private static final String APPENDIX = "{\"airlines\":[{\"fs\":\"QF\",\"iata\":\"QF\",\"icao\":\"QFA\",\"name\":\"Qantas\"}],"
			+ "\"airports\":[{\"fs\":\"PER\",\"iata\":\"PER\",\"name\":\"Perth\",\"countryName\":\"Australia\",\"utcOffsetHours\":8,"
			+ "\"latitude\":-31.94,\"longitude\":115.97},{\"fs\":\"SYD\",\"iata\":\"SYD\",\"name\":\"Sydney\",\"utcOffsetHours\":11}]}";

	private static Map<String, Object> json(String text) {
		return JsonPathReader.parseJsonObject(text);
	}

	/**
	 * Parses a string with an explicit offset into epoch millis, so expected instants do not
	 * depend on the zone the tests run in.
	 */
	private static long millis(String iso) {
		return CalendarUtil.parseIsoDateTime(iso, null).getTimeInMillis();
	}

	/**
	 * A status-style entry, with a flightId and operationalTimes, for QF583 from PER to SYD:
	 * status "A", 20 minutes of gate delay, departure terminal 3 and gate 12; three tests start
	 * from it.
	 */
	private static FlightModel statusFlight() {
		return FlightModel.fromJson(json("{\"flightId\":1234567,\"carrierFsCode\":\"QF\",\"flightNumber\":\"583\","
				+ "\"departureAirportFsCode\":\"PER\",\"arrivalAirportFsCode\":\"SYD\",\"status\":\"A\","
				+ "\"operationalTimes\":{\"scheduledGateDeparture\":{\"dateLocal\":\"2024-01-15T08:00:00.000\"},"
				+ "\"estimatedGateDeparture\":{\"dateLocal\":\"2024-01-15T08:20:00.000\"},"
				+ "\"scheduledGateArrival\":{\"dateLocal\":\"2024-01-15T14:30:00.000\"},\"departureGateDelayMinutes\":20},"
				+ "\"airportResources\":{\"departureTerminal\":\"3\",\"departureGate\":\"12\"}}"), json(APPENDIX));
	}

	@Test
	public void parsesStatusAndScheduleEntriesInEachAirportsZone() {
		FlightModel status = statusFlight();
		assertEquals("1234567", status.flightId);
		assertEquals("QF583", status.getFlightCode());
		// The 08:00 departure is read at PER's +8 and the 14:30 arrival at SYD's +11, so each
		// local time takes the offset of its own airport from the appendix.
		assertEquals(millis("2024-01-15T08:00:00+08:00"), status.scheduledGateDeparture.getTimeInMillis());
		assertEquals(millis("2024-01-15T14:30:00+11:00"), status.scheduledGateArrival.getTimeInMillis());
		assertEquals(20, status.departureGateDelayMinutes);
		// Status code "A" becomes "In Flight", and the 20 delay minutes give Delayed.
		assertEquals("In Flight", status.getStatusString(false));
		assertEquals(FlightModel.DelayStatus.Delayed, status.getDelayStatus(false));
		// Perth is the departure end, so perthGate gives the departure gate, and terminal "3"
		// comes back as "T3".
		assertEquals("12", status.perthGate());
		assertEquals("T3", status.probableTerminal());

		// A schedule-style entry has no flightId or status and uses departureTime and arrivalTime;
		// its 12:00 arrival in PER is read at +8.
		FlightModel schedule = FlightModel.fromJson(json("{\"carrierFsCode\":\"QF\",\"flightNumber\":\"584\","
				+ "\"departureAirportFsCode\":\"SYD\",\"arrivalAirportFsCode\":\"PER\",\"departureTime\":\"2024-01-16T09:00:00.000\","
				+ "\"arrivalTime\":\"2024-01-16T12:00:00.000\",\"arrivalTerminal\":\"1\"}"), json(APPENDIX));
		assertNull(schedule.flightId);
		assertNull(schedule.status);
		assertTrue(schedule.isPerthArrival());
		assertEquals(millis("2024-01-16T12:00:00+08:00"), schedule.perthScheduledTime().getTimeInMillis());
		assertEquals("T1", schedule.probableTerminal());

		// An entry whose airport is not in the appendix throws, which makes the client drop the list.
		try {
			FlightModel.fromJson(json("{\"carrierFsCode\":\"QF\",\"flightNumber\":\"9\",\"departureAirportFsCode\":\"XXX\","
					+ "\"arrivalAirportFsCode\":\"PER\"}"), json(APPENDIX));
			// Reached only if fromJson returns normally for the unknown XXX airport.
			fail("an unknown airport must fail the entry");
		} catch (RuntimeException expected) {
		}

		// A track that starts and ends at one airport has it at both ends.
		TrackModel track = TrackModel.fromJson(json("{\"departureAirportFsCode\":\"PER\",\"arrivalAirportFsCode\":\"PER\","
				+ "\"positions\":[],\"arrivalDate\":{\"dateLocal\":\"2024-01-15T10:00:00.000\"}}"), json(APPENDIX));
		// With PER at both ends, the arrival date takes PER's +8 offset.
		assertEquals(millis("2024-01-15T10:00:00+08:00"), track.arrivalDate.getTimeInMillis());

		// An unknown terminal comes from the terminals table.
		schedule.arrivalTerminal = null;
		// The table is static and keyed by flight code, so it is cleared straight after the check
		// to keep the entry out of other tests.
		FlightModel.terminalMap.put("QF584", "T2");
		assertEquals("T2", schedule.probableTerminal());
		FlightModel.terminalMap.clear();
	}

	@Test
	public void mergesFidsOntoTheFlightAndMapsStatusCodes() {
		FlightModel flight = statusFlight();
		Map<String, Object> fids = json("{\"FlightNumber\":\"QF 583\",\"AirlineCode\":\"QF\",\"AirlineName\":\"QANTAS AIRWAYS\","
				+ "\"DomInt\":\"D\",\"Nature\":\"DD\",\"RoutePort\":\"SYD\",\"RoutePortName\":\"Sydney\",\"Gate\":\"14\","
				+ "\"EstimatedDateTime\":\"2024-01-15T08:45:00\",\"Status\":\"BOR\",\"Terminal\":\"T1\"}");
		// The input flight still has gate "12" after the merge while the result has "14", so the
		// merge result is a separate model.
		FlightModel merged = FlightModel.mergeFIDSJson(flight, fids);
		// "QF 583" is split into carrier and number, the upper-case airline name comes back
		// title-cased, and route port SYD becomes the arrival airport with offset 11.
		assertEquals("583", merged.flightNumber);
		assertEquals("Qantas Airways", merged.airline.name);
		assertEquals("QF", merged.airline.fsCode);
		assertEquals("Sydney", merged.arrivalAirport.city);
		assertEquals(11f, merged.arrivalAirport.utcOffset, 0f);
		assertTrue(merged.isPerthDeparture());
		assertEquals("14", merged.departureGate);
		assertEquals("12", flight.departureGate);
		// The board time has no offset and is read at Perth's +8: 08:45 local.
		assertEquals(millis("2024-01-15T08:45:00+08:00"), merged.estimatedGateDeparture.getTimeInMillis());
		// Board values Terminal "T1" and DomInt "D" give "1 Domestic".
		assertEquals("1 Domestic", merged.perthTerminal());
		// The flight has left, so its own status is kept over the FIDS one.
		assertEquals(FlightModel.Status.Active, merged.status);

		// With the flight's own status cleared, the board code "CAN" is applied instead.
		flight.status = null;
		fids.put("Status", "CAN");
		FlightModel cancelled = FlightModel.mergeFIDSJson(flight, fids);
		assertEquals(FlightModel.Status.Cancelled, cancelled.status);
		assertTrue(cancelled.isNegativeStatus());
		assertEquals("Cancelled", cancelled.getStatusString(false));
		// Status.get looks up board codes; an unknown code gives null rather than throwing.
		assertEquals(FlightModel.Status.Boarding, FlightModel.Status.get("BOR"));
		assertNull(FlightModel.Status.get("XYZ"));
		assertFalse(FlightModel.Status.Boarding.isNegativeStatus());

		// Fields set on the board model override the flight's (gate "20"), and unset ones keep the
		// flight's values (terminal "3").
		FlightModel fidsModel = new FlightModel();
		fidsModel.departureGate = "20";
		FlightModel overlaid = FlightModel.mergeFIDSModel(flight, fidsModel);
		assertEquals("20", overlaid.departureGate);
		assertEquals("3", overlaid.departureTerminal);
	}

	@Test
	public void buildsAndReadsFlightKeys() {
		FlightModel flight = statusFlight();
		FlightModel.FirebaseKey key = flight.firebaseKey();
		// The key joins the flight code, the scheduled local departure date as yyyymmdd (15 Jan
		// 2024 gives 20240115) and D for a departure.
		assertEquals("QF583:20240115:D", key.stringKey());
		assertEquals(key, FlightModel.parseFirebaseKey("QF583:20240115:D"));
		// toString of a key parses back to an equal key with the same hash.
		assertEquals(key.hashCode(), FlightModel.parseFirebaseKey(key.toString()).hashCode());
		assertTrue(FlightModel.parseFirebaseKey("QF12:20240116:A").arrival);
		// A string without the colon-separated date and direction gives null rather than an
		// exception.
		assertNull(FlightModel.parseFirebaseKey("QF583-20240115"));
		// The direction must match: the departure flight does not match the same code and date
		// with A.
		assertTrue(flight.matchesPerthFlightKey("QF583:20240115:D"));
		assertFalse(flight.matchesPerthFlightKey("QF583:20240115:A"));
		// A key dated 15 Jan 2024 is in the past and so expired. Calendar.MONTH counts from 0,
		// hence the +1 when building tomorrow's key.
		assertTrue(key.isExpired());
		Calendar tomorrow = CalendarUtil.now();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		assertFalse(new FlightModel.FirebaseKey("QF1", tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1,
				tomorrow.get(Calendar.DAY_OF_MONTH), false).isExpired());
		// The carrier prefix comes back upper-cased; a code with no letter prefix gives null.
		assertEquals("QF", FlightModel.flightCodeSplit("qf583")[0]);
		assertNull(FlightModel.flightCodeSplit("583"));
	}

	private static Calendar hoursFromNow(int hours) {
		Calendar c = CalendarUtil.now();
		c.add(Calendar.HOUR_OF_DAY, hours);
		return c;
	}

	/**
	 * A minimal departure from Perth to SYD (+11), scheduled hoursAway from now and arriving 4
	 * hours later, terminal 3.
	 */
	private static FlightModel perthDeparture(int hoursAway) {
		FlightModel flight = new FlightModel();
		flight.airline = new AirlineModel();
		flight.airline.iataCode = "QF";
		flight.flightNumber = "1";
		flight.departureAirport = FlightModel.getPerthAirport();
		flight.arrivalAirport = new AirportModel();
		flight.arrivalAirport.iataCode = "SYD";
		flight.arrivalAirport.utcOffset = 11;
		flight.scheduledGateDeparture = hoursFromNow(hoursAway);
		flight.scheduledGateArrival = hoursFromNow(hoursAway + 4);
		flight.departureTerminal = "3";
		return flight;
	}

	private static List<Integer> types(List<CardDef> cards) {
		List<Integer> types = new ArrayList<>();
		for (CardDef card : cards) {
			types.add(card.cardType);
		}
		return types;
	}

	/**
	 * Offer and booking lists start empty and mutable; the flights list is fixed-size.
	 */
	private static Cards.Options options(FlightModel... flights) {
		Cards.Options options = new Cards.Options();
		options.flights = Arrays.asList(flights);
		options.retailOffers = new ArrayList<>();
		options.parkingBookings = new ArrayList<>();
		return options;
	}

	@Test
	public void buildsTheDeckFromFlightsBookingsAndLocation() {
		Cards.Options atAirport = options(perthDeparture(5));
		// At the airport, a departure 5 hours away gives time to go, flight, parking prompt,
		// traffic, parking location and weather; the prompt card (index 2) carries the flight's
		// key QF1.
		atAirport.location = LocationConstants.kPerthAirport;
		List<CardDef> cards = Cards.getCards(atAirport);
		assertEquals(Arrays.asList(Cards.kTimeToGo, Cards.kFlight, Cards.kParkingPrompt, Cards.kTraffic,
				Cards.kParkingLocation, Cards.kWeather), types(cards));
		assertEquals("QF1", cards.get(2).firebaseKey.flightCode);

		// A booking for the departure hides the prompt and is listed after the flight's cards.
		ParkingBookingModel booking = new ParkingBookingModel();
		// The entry is 3 hours from now, before the 5-hour departure, and the exit is 30 hours
		// away; the booking card's extraInfo carries this reference.
		booking.bookingReference = "B1";
		booking.entryDate = hoursFromNow(3);
		booking.exitDate = hoursFromNow(30);
		atAirport.parkingBookings = Collections.singletonList(booking);
		cards = Cards.getCards(atAirport);
		assertEquals(Arrays.asList(Cards.kTimeToGo, Cards.kFlight, Cards.kTraffic, Cards.kParkingLocation,
				Cards.kWeather, Cards.kParkingBooking), types(cards));
		assertEquals("B1", cards.get(5).extraInfo);

		// Far away, the second flight within the day gets a date separator instead of time to go.
		FlightModel later = perthDeparture(30);
		later.flightNumber = "2";
		// No location is set, so traffic and parking-location cards are absent; the flights are 2
		// and 30 hours away.
		Cards.Options away = options(perthDeparture(2), later);
		assertEquals(Arrays.asList(Cards.kTimeToGo, Cards.kFlight, Cards.kWeather, Cards.kDateSeparator, Cards.kFlight),
				types(Cards.getCards(away)));

		// With no flights, a saved parking location still gets its card after the no-flights card
		// and a blank separator; withError puts the error card first.
		Cards.Options none = options();
		none.hasParkingLocation = true;
		assertEquals(Arrays.asList(Cards.kNoFlights, Cards.kBlankSeparator, Cards.kParkingLocation), types(Cards.getCards(none)));
		none.withError = true;
		assertEquals(Cards.kError, Cards.getCards(none).get(0).cardType);
	}

	/**
	 * The validity window is sent as epoch millis relative to now. extraJson is appended raw, so
	 * it must start with a comma or be empty. The uid is set after parsing.
	 */
	private static RetailOfferCardInfo offer(String uid, int index, int validFromHours, int validToHours, String extraJson) {
		RetailOfferCardInfo offer = RetailOfferCardInfo.fromJson(json("{\"retailer\":\"Shop\",\"index\":" + index
				+ ",\"validFrom\":" + hoursFromNow(validFromHours).getTimeInMillis()
				+ ",\"validTo\":" + hoursFromNow(validToHours).getTimeInMillis() + extraJson + "}"));
		offer.uid = uid;
		return offer;
	}

	private static List<String> uids(List<RetailOfferCardInfo> offers) {
		List<String> uids = new ArrayList<>();
		for (RetailOfferCardInfo offer : offers) {
			uids.add(offer.uid);
		}
		return uids;
	}

	@Test
	public void filtersOffersByValidityFlightsAndLocation() {
		// Indexes run t1 0, departures 1, early 2, general 3; each result below lists offers in
		// that ascending order. "expired" ended an hour ago and appears in no result.
		List<RetailOfferCardInfo> offers = Arrays.asList(
				offer("general", 3, -1, 5, ""),
				offer("expired", 0, -5, -1, ""),
				offer("departures", 1, -1, 5, ",\"targeted\":{\"targetFlightType\":\"Departures\",\"targetLocation\":\"Whole Airport\"}"),
				offer("arrivals", 0, -1, 5, ",\"targeted\":{\"targetFlightType\":\"Arrivals\",\"targetLocation\":\"Whole Airport\"}"),
				offer("t1", 0, -1, 5, ",\"targeted\":{\"targetFlightType\":\"Both\",\"targetLocation\":\"T1 International\","
						+ "\"targetGeofenceTrigger\":1}"),
				offer("early", 2, -1, 5, ",\"timeSensitive\":{\"useInAdvance\":24}"));
		FlightModel departure = perthDeparture(5);
		// With a flight 5 hours away, "early" (useInAdvance 24) is left out; with a flight 30
		// hours away (next call) it is included.
		assertEquals(Arrays.asList("departures", "general"), uids(RetailOfferFilter.offersForUser(offers, Collections.singletonList(departure))));
		// The single-flight overload returns only the targeted offer here, without "general".
		assertEquals(Collections.singletonList("departures"), uids(RetailOfferFilter.offersForUser(offers, departure)));
		assertEquals(Arrays.asList("departures", "early", "general"),
				uids(RetailOfferFilter.offersForUser(offers, Collections.singletonList(perthDeparture(30)))));
		// Terminal "1" lets the offer targeted at "T1 International" match; "arrivals" never
		// matches a departure.
		departure.departureTerminal = "1";
		assertEquals(Arrays.asList("t1", "departures"), uids(RetailOfferFilter.offersForUser(offers, departure)));
		// Geofence matching uses the full location name; "T1" alone matches nothing.
		assertEquals(Collections.singletonList("t1"), uids(RetailOfferFilter.offersForGeofenceTrigger(offers, "T1 International")));
		assertTrue(RetailOfferFilter.offersForGeofenceTrigger(offers, "T1").isEmpty());
	}
}
