/*
 * Books parking through MainActivity's parking tab against the servers driven by the stubs.server
 * classes, then checks what those servers received and what was stored in the database.
 * openParkingAndQuote launches the app, opens the tab and picks a terminal plus entry and exit
 * times through the real date and time dialogs. row, view and visible then poll the current
 * fragment's views, while idle() lets background replies reach the main thread. Server behaviour
 * is switched per test through static setters on BackendServer, CardStoreServer and
 * ParkingSoapServer, and resetBilling restores the checkout and card token after each test.
 */
package au.com.bravarel.perthairport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.airport.FirebaseHelper;

import au.com.bravarel.perthairport.controller.CarParkDetailsFragment;
import au.com.bravarel.perthairport.controller.ParkingDetailsFragment;
import au.com.perthairport.perthairport.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.braintreepayments.api.DropInClient;
import com.braintreepayments.api.DropInPaymentMethod;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.util.CalendarUtil;
import preferences.AuthPrefs;
import stubs.server.BackendServer;
import stubs.server.CardStoreServer;
import stubs.server.ParkingSoapServer;
import stubs.server.StubServers;

/**
 * J14 book parking (drop-in and stored card), J16 a car park's details, J18 a booking's details,
 * each driven through MainActivity's parking tab on the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ParkingJobsTest {

	/**
	 * Set by openParkingAndQuote. Every view helper reads the current fragment from it, so each
	 * test must call that method first.
	 */
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		FirebaseDatabase.seed(new File("stubs/data/firebase-seed.json"));
		// commit() writes synchronously, so the accepted agreement is on disk before the activity
		// starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("agreement_accepted_version", 1).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@After
	public void resetBilling() {
		// Checkout declines by default and no card token is returned, so one test's settings
		// cannot leak into the next.
		BackendServer.setCheckoutPays(false);
		CardStoreServer.setCardToken(null);
	}

	@Test
	public void bookParkingByDropIn() throws Exception {
		// Terminal index 0 of the spinner.
		openParkingAndQuote(0);
		assertEquals("Long Term Car Park T1 T2", rowText(R.id.parking_options, 0, R.id.name));
		tap(row(R.id.parking_options, 0).findViewById(R.id.select));
		assertEquals("Upgrade to Short Term Car Park T1", rowText(R.id.upgrade_options, 0, R.id.name));
		tap(row(R.id.upgrade_options, 0).findViewById(R.id.select));
		tap(row(R.id.add_on_options, 0).findViewById(R.id.select));
		// The email first lacks an "@", and the payment section stays hidden until a valid address
		// is typed.
		fillForm("jo.example.com");
		assertEquals(View.GONE, view(R.id.payment_details).getVisibility());
		type(R.id.email, "jo@example.com");
		assertEquals(View.VISIBLE, view(R.id.payment_details).getVisibility());

		// Unpaid: the backend declines, the screen says so and takes the method back.
		DropInClient.setNextResult("nonce-1", DropInPaymentMethod.VISA, "Visa ending in 11");
		tap(view(R.id.card_details_wrap_braintree));
		tap(visible(R.id.make_booking));
		// The backend declines because checkout was not set to pay.
		assertEquals("Your payment was declined", dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();

		// Paid, but the operator can't be reached: the booking fails and the payment is voided.
		BackendServer.setCheckoutPays(true);
		// The SOAP server's port is read first so it can be restarted at the same address.
		int parkingPort = URI.create(System.getProperty(StubServers.PARKING_SOAP_URL)).getPort();
		// Remembers the last void request object; the loop below detects a new request by
		// reference, not by content.
		Map<String, Object> voidBefore = BackendServer.lastRequest("payments/void_transaction");
		ParkingSoapServer.stop();
		try {
			DropInClient.setNextResult("nonce-void", DropInPaymentMethod.VISA, "Visa ending in 11");
			tap(view(R.id.card_details_wrap_braintree));
			tap(visible(R.id.make_booking));
			// Up to 100 rounds, about 3 s of real sleep and 50 s of looper time, for the void
			// request to arrive.
			for (int i = 0; i < 100 && BackendServer.lastRequest("payments/void_transaction") == voidBefore; i++) {
				idle();
			}
		} finally {
			ParkingSoapServer.start(parkingPort);
		}
		assertTrue(BackendServer.lastRequest("payments/void_transaction") != voidBefore);
		// The void request must name the transaction being voided.
		assertNotNull(((Map<?, ?>)BackendServer.lastRequest("payments/void_transaction").get("body")).get("transactionId"));
		// Nothing is stored under the user's bookings when the operator cannot be reached.
		assertNull(StartAppTest.readValue("users/" + AuthPrefs.getUserId() + "/parking_bookings"));
		ShadowDialog.getLatestDialog().dismiss();

		DropInClient.setNextResult("nonce-2", DropInPaymentMethod.VISA, "Visa ending in 11");
		tap(view(R.id.card_details_wrap_braintree));
		tap(visible(R.id.make_booking));
		Map<?, ?> checkout = (Map<?, ?>)BackendServer.lastRequest("payments/checkout").get("body");
		assertEquals("nonce-2", checkout.get("nonce"));
		assertEquals("credit_card", checkout.get("paymentInstrumentType"));
		assertEquals("Visa", checkout.get("cardType"));
		assertEquals("Unknown", checkout.get("debit"));
		// Three days at 3000 plus 2500 for the add-on gives 11500, the same figure as the stored
		// price "115.00" in hundredths.
		assertEquals(3 * 3000 + 2500, ((Number)checkout.get("amount")).intValue());

		Map<?, ?> booking = (Map<?, ?>)onlyBooking().getValue();
		// The stored car park is the upgrade target ST1, not the long-term option picked first.
		assertEquals("ST1", booking.get("car_park_code"));
		assertEquals("Short Term Car Park T1", booking.get("car_park_name"));
		assertEquals("T1", booking.get("terminal"));
		assertEquals("115.00", booking.get("price"));
		assertNotNull(booking.get("braintree_tx_id"));
		assertTrue(screen() instanceof ParkingDetailsFragment);
	}

	@Test
	public void bookParkingByStoredCardAndViewIt() throws Exception {
		// With this flag false, payment goes through the card-store page instead of the drop-in.
		FirebaseHelper.getReference("config/use_braintree_android").setValue(false);
		// Terminal index 2 of the spinner.
		openParkingAndQuote(2);
		tap(row(R.id.parking_options, 0).findViewById(R.id.select));
		// The car wash of the long-term car park, then the upgrade to STV: only STV's add-on is
		// listed, none chosen, so the operator gets no car wash that STV does not offer, and STV's
		// total no longer counts it.
		tap(row(R.id.add_on_options, 0).findViewById(R.id.select));
		assertEquals("Upgrade to Short Term Car Park T4", rowText(R.id.upgrade_options, 1, R.id.name));
		tap(row(R.id.upgrade_options, 1).findViewById(R.id.select));
		// Selecting the upgrade shows its total of $96.00, without the car wash, and switches the
		// row's button to "Deselect".
		assertEquals("$96.00", rowText(R.id.upgrade_options, 1, R.id.total));
		assertEquals("Deselect", rowText(R.id.upgrade_options, 1, R.id.select_label));
		// The add-on list is rebuilt for STV: one option, not selected.
		assertEquals(1, ((ViewGroup)view(R.id.add_on_options)).getChildCount());
		assertEquals("Full valet", rowText(R.id.add_on_options, 0, R.id.name));
		assertEquals("Select", rowText(R.id.add_on_options, 0, R.id.select_label));
		fillForm("jo@example.com");
		assertEquals(View.VISIBLE, view(R.id.chauntry_payment_method).getVisibility());
		// The card-store method shows, and the booking button stays hidden until a card is stored.
		assertEquals(View.GONE, view(R.id.make_booking).getVisibility());

		CardStoreServer.setCardToken("CARD-7781");
		tap(view(R.id.card_details_wrap_chauntry));
		WebView page = (WebView)view(R.id.payment_page);
		// Posts the card to the URL the WebView loaded and takes the page's redirect target.
		String redirect = submitCardPage(shadowOf(page).getLastLoadedUrl());
		// The WebViewClient must intercept the redirect, returning true, so the app reads the card
		// result from it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
		idle();
		// Only the card's last four digits are shown.
		assertEquals("1111", ((TextView)view(R.id.card_details)).getText().toString());
		tap(visible(R.id.make_booking));

		Map.Entry<?, ?> stored = onlyBooking();
		String reference = (String)stored.getKey();
		Map<?, ?> booking = (Map<?, ?>)stored.getValue();
		// Booking references start with "PB".
		assertTrue(reference.startsWith("PB"));
		assertEquals("STV", booking.get("car_park_code"));
		assertEquals("96.00", booking.get("price"));
		// The stored card token is saved under the user for later bookings.
		assertEquals("CARD-7781", StartAppTest.readValue("users/" + AuthPrefs.getUserId() + "/payment_token"));

		// J18: the booking's screen.
		assertTrue(screen() instanceof ParkingDetailsFragment);
		assertEquals(reference, text(R.id.booking_reference));
		assertEquals(booking.get("car_park_name"), text(R.id.car_park));
		// The entry time 10:00 comes from pickDateAndTime.
		assertEquals("10:00", text(R.id.entry_time));
		assertEquals("ABC123", text(R.id.licence_plate));
		assertNotNull(((ImageView)view(R.id.qr_code)).getDrawable());
		tap(view(R.id.manage_booking));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Managing the booking opens an external browser at a "/manage/" address.
		assertTrue(browser.getDataString().contains("/manage/"));
	}

	@Test
	public void learnMoreAboutACarPark() throws Exception {
		openParkingAndQuote(0);
		// Row 1 of terminal 0's options is the short-term car park.
		assertEquals("Short Term Car Park T1", rowText(R.id.parking_options, 1, R.id.name));
		tap(row(R.id.parking_options, 1).findViewById(R.id.learn_more));
		assertTrue(screen() instanceof CarParkDetailsFragment);
		ViewGroup features = (ViewGroup)view(R.id.features);
		// The car park's details screen lists exactly one feature row.
		assertEquals(1, features.getChildCount());
		assertEquals("A short walk to Terminal 1.", ((TextView)features.getChildAt(0).findViewById(R.id.description)).getText().toString());
	}

	/** Signs in, opens the parking tab, picks the terminal and a stay of three days from tomorrow 10:00. */
	private void openParkingAndQuote(int terminal) throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Waits up to 200 rounds for sign-in and the first screen before switching tabs.
		for (int i = 0; i < 200 && screen() == null; i++) {
			idle();
		}
		((BottomNavigationView)activity.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.action_book_parking);
		idle();
		((Spinner)view(R.id.terminal)).setSelection(terminal);
		idle();
		// Entry is tomorrow and exit three days later, both at 10:00, so the quote covers three
		// days.
		Calendar day = CalendarUtil.now();
		day.add(Calendar.DATE, 1);
		pickDateAndTime(R.id.entry_wrap, day);
		day.add(Calendar.DATE, 3);
		pickDateAndTime(R.id.exit_wrap, day);
	}

	private void pickDateAndTime(int wrap, Calendar day) throws Exception {
		tap(view(wrap));
		// The cast fails if the latest dialog is not the date picker.
		DatePickerDialog date = (DatePickerDialog)ShadowDialog.getLatestDialog();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the date opens the time picker, which is now the latest dialog.
		TimePickerDialog time = (TimePickerDialog)ShadowDialog.getLatestDialog();
		time.updateTime(10, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void fillForm(String email) throws Exception {
		type(R.id.first_name, "Jo");
		type(R.id.last_name, "Citizen");
		type(R.id.vehicle_rego, "ABC123");
		type(R.id.email, email);
		type(R.id.mobile, "0412 345 678");
		type(R.id.postcode, "6000");
		// The click toggles the checkbox, and the assertion requires it to end up checked, so it
		// must start unchecked.
		view(R.id.terms_conditions).performClick();
		assertTrue(((CheckBox)view(R.id.terms_conditions)).isChecked());
		idle();
	}

	/** Posts a test card to the card-store page the WebView was given; returns the page's redirect. */
	private static String submitCardPage(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		// Redirects are not followed, so the 302 and its Location header come back to the caller.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write("card_name=Jo+Citizen&card_number=4111111111111111&expiry=12%2F30&cvv=123".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	private Map.Entry<?, ?> onlyBooking() throws Exception {
		Map<?, ?> bookings = null;
		// Polls the database up to 200 times until the booking appears.
		for (int i = 0; i < 200 && bookings == null; i++) {
			idle();
			bookings = (Map<?, ?>)StartAppTest.readValue("users/" + AuthPrefs.getUserId() + "/parking_bookings");
		}
		assertNotNull(bookings);
		assertEquals(1, bookings.size());
		// Ten more rounds let the screen change that follows the write finish before the caller
		// checks the screen.
		for (int i = 0; i < 10; i++) {
			idle();
		}
		return bookings.entrySet().iterator().next();
	}

	private Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private View view(int id) {
		// requireView throws if the fragment has no view, and a null screen() throws a
		// NullPointerException.
		return screen().requireView().findViewById(id);
	}

	private View visible(int id) throws Exception {
		// Polls up to 100 times until the view and all its ancestors are visible, then returns it
		// whether or not it became visible.
		for (int i = 0; i < 100 && !view(id).isShown(); i++) {
			idle();
		}
		return view(id);
	}

	private String text(int id) {
		return ((TextView)view(id)).getText().toString();
	}

	private View row(int list, int index) throws Exception {
		ViewGroup rows = (ViewGroup)view(list);
		// Waits up to 100 rounds for the row to exist; returns null if it never appears.
		for (int i = 0; i < 100 && rows.getChildCount() <= index; i++) {
			idle();
		}
		return rows.getChildAt(index);
	}

	private String rowText(int list, int index, int id) throws Exception {
		return ((TextView)row(list, index).findViewById(id)).getText().toString();
	}

	private String dialogMessage() throws Exception {
		// Waits for a showing appcompat AlertDialog, since other dialogs such as the pickers may
		// be the latest.
		for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing()); i++) {
			idle();
		}
		return ((TextView)ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private void type(int id, String text) throws Exception {
		((EditText)view(id)).setText(text);
		idle();
	}

	private void tap(View view) throws Exception {
		// performClick returns true only when a click listener ran, so tapping a view without one
		// fails here.
		assertTrue(view.performClick());
		for (int i = 0; i < 5; i++) {
			idle();
		}
	}

	/** The clients answer on background threads: wait a little, then run the main looper on. */
	private static void idle() throws InterruptedException {
		Thread.sleep(30);
		// The 30 ms real sleep lets client threads post results; the looper clock then advances
		// 500 ms and runs due tasks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

}
