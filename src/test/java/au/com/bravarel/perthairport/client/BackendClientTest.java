/*
 * Tests BackendClient against the servers that StubServers starts: sign-in, client tokens, routes,
 * directions, incidents, and payment checkout and void. Results are checked on the responses,
 * while BackendServer.lastRequest shows what reached the server, including the user id set through
 * AuthPrefs. Checkout is set to pay only inside the payment test and is turned off again after
 * every test.
 */
package au.com.bravarel.perthairport.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.com.bravarel.perthairport.universal.Directions;
import au.com.bravarel.perthairport.universal.Incident;
import au.com.bravarel.perthairport.universal.TransactionResponse;
import au.com.bravarel.perthairport.universal.UserModel;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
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
public class BackendClientTest {

	private BackendClient client;

	@Before
	public void setUp() {
		StubServers.startAll();
		PreferenceHelper.init(RuntimeEnvironment.getApplication());
		AuthPrefs.setUserId("u-backend");
		client = new BackendClient();
	}

	@After
	public void tearDown() {
		// Checkout state lives statically on BackendServer; turning it off keeps the declined
		// first payment that paysOnlyWhenBillingPaysAndVoidsThePayment expects.
		BackendServer.setCheckoutPays(false);
	}

	@Test
	public void signsInAndFetchesTokenRoutesAndDirections() {
		// authenticate(null) issues a new user with a token, and passing that uid back returns the
		// same uid.
		UserModel issued = client.authenticate(null).blockingFirst();
		assertTrue(issued.uid.length() > 0 && issued.hasToken());
		assertEquals(issued.uid, client.authenticate(issued.uid).blockingFirst().uid);
		assertEquals("u1", client.getClientToken("u1").blockingFirst().user);

		// Routes come back as a raw map, so the list is cast and matched by its string form, where
		// an entry shows as "code=SYD".
		List<?> routes = (List<?>) client.getRoutes().blockingFirst().get("routes");
		assertTrue(routes.toString().contains("code=SYD"));

		Directions directions = client.fetchDirections(new LatLng(-31.95, 115.86), new LatLng(-31.9403, 115.9669)).blockingFirst();
		assertEquals("OK", directions.status);
		Directions.Route.Leg leg = directions.routes.get(0).legs.get(0);
		assertEquals(-31.95, leg.start_location.lat.doubleValue(), 1e-9);
		assertEquals(115.9669, leg.end_location.lng.doubleValue(), 1e-9);
		Map<String, Object> seen = BackendServer.lastRequest("directions");
		assertEquals("u-backend", seen.get("user"));
		// The body carries the user and the coordinates formatted to six decimals, for example
		// 115.9669 is sent as 115.966900.
		assertEquals("{user=u-backend, params={origin=-31.950000,115.860000, destination=-31.940300,115.966900}}", seen.get("body").toString());
	}

	@Test
	public void keepsOnlyIncidentsNotYetCompleted() {
		List<Number> ids = new ArrayList<>();
		for (Incident incident : client.fetchIncidents().blockingFirst()) {
			// intValue turns whatever Number type the id has into an Integer, so the list equals
			// Arrays.asList of int literals.
			ids.add(incident.id.intValue());
		}
		// The comparison is on a list, so both which incidents remain and their order must match.
		assertEquals(Arrays.asList(4101, 4102, 4103), ids);
	}

	@Test
	public void paysOnlyWhenBillingPaysAndVoidsThePayment() {
		// With checkout not paying, the error message joins the 409 status with the user-facing
		// decline text.
		client.createTransaction(4500, "nonce-1", "credit_card", "1111", "411111").test()
				.assertErrorMessage("409 error : UserFriendlyBraintreeError=Your payment was declined");

		BackendServer.setCheckoutPays(true);
		TransactionResponse paid = client.createTransaction(4500, "nonce-1", "credit_card", "1111", "411111").blockingFirst();
		// The body names each argument in call order: amount, nonce, instrument type, card type,
		// then debit.
		assertEquals("{amount=4500, nonce=nonce-1, paymentInstrumentType=credit_card, cardType=1111, debit=411111}",
				BackendServer.lastRequest("payments/checkout").get("body").toString());
		assertTrue(paid.bookingRequestString.contains("\"amount\":4500"));
		// Voiding a paid transaction answers with the same transaction id.
		assertEquals(paid.transactionId, client.voidTransaction(paid.transactionId).blockingFirst().transactionId);
	}
}
