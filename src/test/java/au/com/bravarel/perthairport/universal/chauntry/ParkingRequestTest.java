/*
 * Tests the parking booking requests: the mandatory fields that validate reports, the SOAP XML
 * that buildRequest writes, the nested MakeBooking message, and reading results through
 * XmlResponse. Requests hold field records (booking, customer, vehicle, payment, agent) filled by
 * enum key, and setRequestType is called before buildRequest. Most generated XML is parsed back
 * with a namespace-aware DOM to check escaping and element placement. The MakeBooking message is
 * compared as text. Responses are built by wrapping a result fragment in a SOAP envelope.
 */
package au.com.bravarel.perthairport.universal.chauntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.com.bravarel.perthairport.universal.chauntry.braintree.BTPaymentField;
import au.com.bravarel.perthairport.universal.chauntry.braintree.BookingCommon;
import au.com.bravarel.perthairport.universal.chauntry.braintree.DTOAddOnRequest;
import au.com.bravarel.perthairport.universal.chauntry.braintree.DTOAddOnRequestField;
import au.com.bravarel.perthairport.universal.chauntry.braintree.DTOParkingRequest;
import au.com.bravarel.perthairport.universal.chauntry.braintree.MakeBooking;
import au.com.bravarel.perthairport.universal.chauntry.braintree.ParkingRequest;
import au.com.bravarel.perthairport.universal.chauntry.braintree.Payment;
import au.com.bravarel.perthairport.universal.chauntry.braintree.PersonalDetails;
import au.com.bravarel.perthairport.universal.chauntry.braintree.Vehicle;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class ParkingRequestTest {

	/**
	 * Namespace awareness is needed for getElementsByTagNameNS to find elements written under the
	 * default SoapTagger namespace.
	 */
	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Returns the first matching element's text, or null when absent, so an omitted field can be
	 * told apart from an empty one.
	 */
	private static String text(Document document, String name) {
		NodeList nodes = document.getElementsByTagNameNS(SoapTagger.kNamespace, name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	/**
	 * Fills the four stay fields: dates as ddMMyyyy (15012024 is 15 Jan 2024) and times as HHMM.
	 */
	private static void setStay(Record<BookingField> booking) {
		booking.set(BookingField.StartDate, "15012024");
		booking.set(BookingField.EndDate, "18012024");
		booking.set(BookingField.ArrivalTimeHHMM, "0800");
		booking.set(BookingField.DepartureTimeHHMM, "1700");
	}

	@Test
	public void validatesMandatoryFields() {
		RequestParkingAvailability availability = new RequestParkingAvailability();
		// A new availability request reports four missing fields; after setStay it reports none.
		assertEquals(4, availability.validate(true).size());
		setStay(availability.booking);
		assertTrue(availability.validate(true).isEmpty());

		MakeParkingBooking booking = new MakeParkingBooking();
		// Of 14 missing fields, setting ten leaves two. The mobile number holds only a space and
		// is still reported under validate(true), while validate(false) reports only the email.
		assertEquals(14, booking.validate(true).size());
		setStay(booking.booking);
		booking.booking.set(BookingField.CarParkCode, "LTA");
		booking.booking.set(BookingField.ProductCode, "P1");
		booking.booking.set(BookingField.KeyNumber, "K1");
		booking.customer.set(CustomerField.FirstName, "Anne");
		booking.customer.set(CustomerField.Surname, "Lee");
		booking.customer.set(CustomerField.MobileNumber, " ");
		booking.customer.set(CustomerField.PostalZipCode, "6000");
		booking.vehicle.set(VehicleField.Registration, "ABC123");
		booking.payment.set(PaymentField.PaymentToken, "TOKEN-1");
		assertEquals(Arrays.asList("Missing mandatory field CustomerEmail.", "Missing mandatory field CustomerMobileNumber."),
				booking.validate(true));
		assertEquals(Collections.singletonList("Missing mandatory field CustomerEmail."), booking.validate(false));

		// A cancellation and an amendment ask for the fields their messages carry.
		CancelParkingBooking cancel = new CancelParkingBooking();
		// A cancellation passes with just the booking number, email address and postal code.
		cancel.booking.set(BookingField.Number, "PB1");
		cancel.customer.set(CustomerField.EmailAddress, "anne@example.com");
		cancel.customer.set(CustomerField.PostalCode, "6000");
		assertTrue(cancel.validate(true).isEmpty());
		assertTrue(new AmendParkingBooking().validate(true).contains("Missing mandatory field BookingNumber."));
	}

	@Test
	public void buildsSoapRequests() throws Exception {
		RequestParkingAvailability availability = new RequestParkingAvailability();
		availability.setRequestType(BaseRequest.kSoapRequest);
		availability.terminal = "T1";
		setStay(availability.booking);
		availability.agent.set(AgentField.Code, "APP");
		// The password has & and <, and parsing succeeds and returns it unchanged, so the builder
		// escapes it.
		Document document = parse(availability.buildRequest("user", "p&ss<"));
		assertEquals("Envelope", document.getDocumentElement().getLocalName());
		assertEquals("p&ss<", text(document, "Password"));
		// The operation element sits directly inside the SOAP Body.
		Element operation = (Element) document.getElementsByTagNameNS(SoapTagger.kNamespace, "ParkingNewBookingAvailability").item(0);
		assertEquals("Body", operation.getParentNode().getLocalName());
		assertEquals("T1", text(document, "Terminal"));
		assertEquals("0800", text(document, "ArrivalTimeHHMM"));
		assertEquals("APP", text(document, "AgentCode"));

		MakeParkingBooking booking = new MakeParkingBooking();
		booking.setRequestType(BaseRequest.kSoapRequest);
		// The add-ons string is markup, and the AddsOns text content equals that markup, so it is
		// written as escaped text rather than as child elements.
		booking.booking.set(BookingField.AddOns, BookingField.buildAddOnsString("ADD1"));
		booking.customer.set(CustomerField.FirstName, "Anne & <Co>");
		document = parse(booking.buildRequest("user", "pass"));
		assertEquals("<addon001><code>ADD1</code><quantity>001</quantity></addon001>", text(document, "AddsOns"));
		assertEquals("Anne & <Co>", text(document, "CustomerFirstName"));
		// Fields never set are left out of the request.
		assertNull(text(document, "CustomerEmail"));

		int soap = BaseRequest.kSoapRequest;
		// Each part of the message is built with the same request type; the lists are mutable
		// ArrayLists.
		DTOAddOnRequest addOn = new DTOAddOnRequest(soap);
		addOn.set(DTOAddOnRequestField.Code, "ADD1");
		Payment payment = new Payment(soap);
		payment.set(BTPaymentField.PaymentToken, "tx1");
		MakeBooking make = new MakeBooking(new BookingCommon(soap),
				new ParkingRequest(new ArrayList<>(Collections.singletonList(new DTOParkingRequest(new ArrayList<>(Collections.singletonList(addOn)), soap))), soap),
				payment, new PersonalDetails(soap), new Vehicle(soap), soap);
		String xml = make.buildRequest("user", "pass");
		// Expects the operation in the default namespace, empty parts written as open and close
		// tags, and MakeBookingMiscData last; the XML is the failure message.
		assertTrue(xml, xml.contains("<soap:Body><BookingsNewBookingMake xmlns=\"" + SoapTagger.kNamespace + "\"><Common></Common><ParkingRequest>"
				+ "<DTOParkingRequest><addons><DTOAddonRequest><code>ADD1</code></DTOAddonRequest></addons></DTOParkingRequest></ParkingRequest>"
				+ "<Payment><payment_token>tx1</payment_token></Payment><PersonalDetails></PersonalDetails><Vehicle></Vehicle>"
				+ "<MakeBookingMiscData></MakeBookingMiscData></BookingsNewBookingMake></soap:Body>"));
	}

	/**
	 * Wraps the fragment in OpResponse/OpResult under the SoapTagger namespace; "OpResult" tells
	 * XmlResponse which element holds the results.
	 */
	private static XmlResponse response(String result) throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><OpResponse xmlns=\"" + SoapTagger.kNamespace + "\"><OpResult>" + result + "</OpResult></OpResponse></soap:Body></soap:Envelope>";
		return new XmlResponse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "OpResult");
	}

	@Test
	public void readsErrorsAndResults() throws Exception {
		XmlResponse error = response("<errorcode>53</errorcode><errortext>Past dates are unavailable</errortext>");
		// Values come back as strings; the error code 53 is compared after parsing.
		assertEquals(Errors.kPastDatesUnavailable, Integer.parseInt(error.getResponseString("errorcode")));
		assertEquals("Past dates are unavailable", error.getResponseString("errortext"));
		// A missing value gives null, and a missing path gives an empty node list rather than
		// null.
		assertNull(error.getResponseString("bookingref"));
		assertEquals(0, error.getNodeList("items/availcarpark").getLength());

		XmlResponse result = response("<errorcode>0</errorcode><keyno>K1</keyno><items>"
				+ "<availcarpark><carparkcode>LTA</carparkcode><price>$45.00</price></availcarpark><other/>"
				+ "<availcarpark><carparkcode>FT3</carparkcode><savingstring>Save $10.00</savingstring></availcarpark></items>");
		assertEquals("K1", result.getResponseString("keyno"));
		// The path selects only availcarpark elements, so the <other/> between them is not
		// counted.
		NodeList carParks = result.getNodeList("items/availcarpark");
		assertEquals(2, carParks.getLength());
		assertEquals("LTA", result.getNodeString(carParks.item(0), "carparkcode"));
		assertEquals("Save $10.00", result.getNodeString(carParks.item(1), "savingstring"));
		// getNodeString reads a child of the given node and gives null when it is missing.
		assertNull(result.getNodeString(carParks.item(1), "price"));

		try {
			// A document with no OpResult element fails in the constructor.
			new XmlResponse(new ByteArrayInputStream("<a><b/></a>".getBytes(StandardCharsets.UTF_8)), "OpResult");
			fail("a response without the result element must fail");
		} catch (Exception expected) {
		}
	}
}
