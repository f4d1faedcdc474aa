/*
 * Tests ChauntryClient against the parking service that StubServers starts. It covers availability
 * quotes, upgrades, add-ons, a booking with a stored card, a booking built from the braintree
 * request types, and refusals. Each request gets the same stay through stay(), and values()
 * flattens the repeated nodes of an XmlResponse into one list. The entry and exit calendars are
 * per-test fields, so a test may shift them before calling stay().
 */
package au.com.bravarel.perthairport.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.util.CalendarUtil;

import au.com.bravarel.perthairport.universal.AirportFormatters;
import au.com.bravarel.perthairport.universal.chauntry.AgentField;
import au.com.bravarel.perthairport.universal.chauntry.BookingField;
import au.com.bravarel.perthairport.universal.chauntry.CustomerField;
import au.com.bravarel.perthairport.universal.chauntry.MakeParkingBooking;
import au.com.bravarel.perthairport.universal.chauntry.PaymentField;
import au.com.bravarel.perthairport.universal.chauntry.Record;
import au.com.bravarel.perthairport.universal.chauntry.RequestAddOns;
import au.com.bravarel.perthairport.universal.chauntry.RequestParkingAvailability;
import au.com.bravarel.perthairport.universal.chauntry.RequestUpgrades;
import au.com.bravarel.perthairport.universal.chauntry.VehicleField;
import au.com.bravarel.perthairport.universal.chauntry.XmlResponse;
import au.com.bravarel.perthairport.universal.chauntry.braintree.BTPaymentField;
import au.com.bravarel.perthairport.universal.chauntry.braintree.BTVehicleField;
import au.com.bravarel.perthairport.universal.chauntry.braintree.BookingCommon;
import au.com.bravarel.perthairport.universal.chauntry.braintree.BookingCommonField;
import au.com.bravarel.perthairport.universal.chauntry.braintree.DTOParkingRequest;
import au.com.bravarel.perthairport.universal.chauntry.braintree.DTOParkingRequestField;
import au.com.bravarel.perthairport.universal.chauntry.braintree.MakeBooking;
import au.com.bravarel.perthairport.universal.chauntry.braintree.ParkingRequest;
import au.com.bravarel.perthairport.universal.chauntry.braintree.Payment;
import au.com.bravarel.perthairport.universal.chauntry.braintree.PersonalDetails;
import au.com.bravarel.perthairport.universal.chauntry.braintree.Vehicle;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.NodeList;

import stubs.server.ParkingSoapServer;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ChauntryClientTest {

	/**
	 * Dates are formatted in CalendarUtil's time zone, the same zone that CalendarUtil.now() uses
	 * for entry and exit.
	 */
	private final DateFormat dates = AirportFormatters.createChauntryDateFormat(CalendarUtil.getTimeZone());
	/**
	 * JUnit creates a new test instance for each test, so these start at now every time and the
	 * four-day shift in one test never reaches the others.
	 */
	private final Calendar entry = CalendarUtil.now();
	private final Calendar exit = CalendarUtil.now();
	private ChauntryClient client;

	@Before
	public void setUp() {
		StubServers.startAll();
		client = new ChauntryClient();
		// Two days ahead at 08:00 until five days ahead at 17:30: four days of parking.
		entry.add(Calendar.DAY_OF_MONTH, 2);
		exit.add(Calendar.DAY_OF_MONTH, 5);
	}

	/**
	 * Fills the stay with 08:00 and 17:30 times and key K1. Callers pass null codes for a quote,
	 * and the chosen car park and product for upgrades, add-ons or a booking.
	 */
	private void stay(Record<BookingField> booking, String carParkCode, String productCode) {
		booking.set(BookingField.StartDate, dates.format(entry.getTime()));
		booking.set(BookingField.EndDate, dates.format(exit.getTime()));
		booking.set(BookingField.ArrivalTimeHHMM, "0800");
		booking.set(BookingField.DepartureTimeHHMM, "1730");
		booking.set(BookingField.CarParkCode, carParkCode);
		booking.set(BookingField.ProductCode, productCode);
		booking.set(BookingField.KeyNumber, "K1");
	}

	/**
	 * Walks every node under path and, for each, reads the named children in the order given, so
	 * the values interleave: two nodes with names carparkcode and price give [code1, price1,
	 * code2, price2].
	 */
	private static List<String> values(XmlResponse response, String path, String... names) {
		List<String> values = new ArrayList<>();
		NodeList nodes = response.getNodeList(path);
		for (int i = 0; i < nodes.getLength(); i++) {
			for (String name : names) {
				values.add(response.getNodeString(nodes.item(i), name));
			}
		}
		return values;
	}

	@Test
	public void quotesUpgradesAndAddOnsForTheStay() {
		RequestParkingAvailability availability = new RequestParkingAvailability();
		availability.setRequestType(1);
		availability.terminal = "T1";
		stay(availability.booking, null, null);
		availability.agent.set(AgentField.Code, "APP");
		XmlResponse quote = client.submitAvailabilityRequest(availability).blockingFirst();
		// A zero errorcode with two items; the refusal test shows what a nonzero code returns with
		// its errortext.
		assertEquals("0 2", quote.getResponseString("errorcode") + " " + quote.getResponseString("numberofitems"));
		// Two car parks are quoted: LTA at 64.00, saving $24.00, and ST1 at 120.00, saving $32.00.
		assertEquals(Arrays.asList("LTA", "64.00", "Save $24.00", "ST1", "120.00", "Save $32.00"),
				values(quote, "items/availcarpark", "carparkcode", "price", "savingstring"));

		RequestUpgrades upgrades = new RequestUpgrades();
		upgrades.setRequestType(1);
		upgrades.terminal = "T1";
		// Upgrades are asked for from the LTA car park with product LTP, as quoted above.
		stay(upgrades.booking, "LTA", "LTP");
		assertEquals(Arrays.asList("ST1", "120.00", "ST2", "112.00"),
				values(client.submitUpgradesRequest(upgrades).blockingFirst(), "upgrades/supgrade", "carparkcode", "price"));

		RequestAddOns addOns = new RequestAddOns();
		addOns.setRequestType(1);
		stay(addOns.booking, "ST1", "STP1");
		XmlResponse addOnList = client.submitAddOns(addOns).blockingFirst();
		assertEquals("2", addOnList.getResponseString("numberofaddons"));
		assertEquals(Arrays.asList("CARWASH", "25.00", "VALETIN", "79.00"), values(addOnList, "addons/availaddon", "productcode", "priceperitem"));
	}

	@Test
	public void booksWithAStoredCardAndAfterPayment() {
		MakeParkingBooking booking = new MakeParkingBooking();
		booking.setRequestType(1);
		stay(booking.booking, "ST1", "STP1");
		// The add-on list for the booking is built by BookingField from the product code VALETIN.
		booking.booking.set(BookingField.AddOns, BookingField.buildAddOnsString("VALETIN"));
		booking.agent.set(AgentField.Code, "APP");
		booking.customer.set(CustomerField.FirstName, "Ada");
		booking.customer.set(CustomerField.Surname, "Lovelace");
		booking.customer.set(CustomerField.Email, "ada@example.com");
		booking.customer.set(CustomerField.MobileNumber, "0400000000");
		booking.customer.set(CustomerField.PostalZipCode, "6000");
		booking.vehicle.set(VehicleField.Registration, "1ABC234");
		booking.payment.set(PaymentField.PaymentToken, "CARD-1");
		XmlResponse stored = client.submitParkingBooking(booking).blockingFirst();
		// 199.00 is the ST1 quote of 120.00 plus the VALETIN add-on of 79.00.
		assertEquals("0 199.00", stored.getResponseString("errorcode") + " " + stored.getResponseString("price"));
		// The barcode arrives as Base64, and only its first four decoded bytes are compared: the
		// start of the PNG file signature.
		assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Base64.getDecoder().decode(stored.getResponseString("barcodefile")), 4));

		BookingCommon common = new BookingCommon(1);
		common.set(BookingCommonField.CustomerCode, "YOUR_CUSTOMER_CODE");
		common.set(BookingCommonField.AgentCode, "APP");
		// The braintree form splits the same stay into common booking data, a request line,
		// payment, personal details and vehicle, each built separately and joined by MakeBooking.
		DTOParkingRequest line = new DTOParkingRequest(new ArrayList<>(), 1);
		line.set(DTOParkingRequestField.TerminalCode, "T1");
		line.set(DTOParkingRequestField.StartDate, dates.format(entry.getTime()));
		line.set(DTOParkingRequestField.EndDate, dates.format(exit.getTime()));
		line.set(DTOParkingRequestField.ArrivalTimeHHMM, "0800");
		line.set(DTOParkingRequestField.DepartureTimeHHMM, "1730");
		line.set(DTOParkingRequestField.CarParkCode, "LTA");
		line.set(DTOParkingRequestField.ProductCode, "LTP");
		Payment payment = new Payment(1);
		payment.set(BTPaymentField.PaymentToken, "tx1");
		Vehicle vehicle = new Vehicle(1);
		vehicle.set(BTVehicleField.Registration, "1ABC234");
		XmlResponse paid = client.submitBooking(new MakeBooking(common, new ParkingRequest(new ArrayList<>(Collections.singletonList(line)), 1),
				payment, new PersonalDetails(1), vehicle, 1)).blockingFirst();
		// 64.00 matches the LTA price in the availability quote, since no add-ons are on this
		// line.
		assertEquals("0 64.00", paid.getResponseString("errorcode") + " " + paid.getResponseString("price"));
		// The two bookings must get different references.
		assertNotEquals(stored.getResponseString("bookingref"), paid.getResponseString("bookingref"));
	}

	@Test
	public void reportsRefusalsAndKeepsIncompleteRequestsLocal() {
		RequestParkingAvailability past = new RequestParkingAvailability();
		past.setRequestType(1);
		past.terminal = "T1";
		// The entry moves from two days ahead to two days ago, while the exit stays five days
		// ahead, so only the start date is in the past.
		entry.add(Calendar.DAY_OF_MONTH, -4);
		stay(past.booking, null, null);
		XmlResponse refused = client.submitAvailabilityRequest(past).blockingFirst();
		assertEquals("53 Dates in the past are unavailable", refused.getResponseString("errorcode") + " " + refused.getResponseString("errortext"));

		// The request count is taken before the incomplete request to show that it never reaches
		// the server.
		int answered = ParkingSoapServer.requestCount();
		RequestParkingAvailability incomplete = new RequestParkingAvailability();
		incomplete.setRequestType(1);
		// No terminal or stay fields are set, so the client fails with its own error instead of
		// sending the request.
		client.submitAvailabilityRequest(incomplete).test().assertErrorMessage("Request is missing mandatory fields.");
		assertEquals(answered, ParkingSoapServer.requestCount());
	}
}
