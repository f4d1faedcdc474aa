/*
 * Drives the app's notifications end to end under Robolectric: push messages are handed straight
 * to an FcmService instance, and geofence entries are replayed through the PendingIntent that
 * MainActivity registered with ShadowLocationServices. Each resulting Notification's content
 * intent is then used to start MainActivity, and the test checks which fragment fills the
 * container. The setup loads the database, marks the terms accepted and grants fine location, so
 * starts reach the main screens and register geofences. The helpers work as one flow: enter builds
 * the extras the location service sends, posted picks the single notification on a channel, and
 * start launches the activity. runUntil and runLooper alternate short real sleeps with main-looper
 * advances, because replies arrive on background threads.
 */
package au.com.bravarel.perthairport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;


import app.airport.FirebaseHelper;

import au.com.bravarel.perthairport.controller.FlightDeckFragment;
import au.com.bravarel.perthairport.controller.FlightDetailsFragment;
import au.com.bravarel.perthairport.controller.ParkingLocationFragment;
import au.com.bravarel.perthairport.controller.RetailOfferFragment;
import au.com.bravarel.perthairport.messaging.FcmService;
import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.bravarel.perthairport.universal.LocationConstants;
import au.com.bravarel.perthairport.universal.cache.AndroidOpenHelperCreator;
import au.com.bravarel.perthairport.universal.cache.FlightCache;
import au.com.perthairport.perthairport.R;

import com.google.android.gms.location.Geofence;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import preferences.AuthPrefs;

/**
 * The notification jobs as the device delivers them: push messages handed to FcmService (J11,
 * J22) and geofence entries sent by the device's location service through the PendingIntent
 * MainActivity registered (J23-J25); each notification's tap opens MainActivity on its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocationServices.class,
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.location"})
public class NotificationJobsTest {

    // The Robolectric application, set before each test; preferences, permissions, strings and the
    // NotificationManager are all reached through it.
    private Application app;

    @Before
    public void termsAcceptedAndLocationGranted() throws Exception {
        // Loads the database from the seed file before each test, so reads such as
        // locations/T1Shops and fids entries find their data.
        FirebaseDatabase.seed(new File("stubs/data/firebase-seed.json"));
        app = RuntimeEnvironment.getApplication();
        // Version 1 counts as accepted, so starts skip the terms screen. apply() updates the
        // in-memory preferences at once, and the activity started later in the same process reads
        // that value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("agreement_accepted_version", 1).apply();
        // With fine location granted, MainActivity registers its geofences and PendingIntents in
        // ShadowLocationServices, which is where enter() looks them up.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void flightPushOpensThatFlightAndTheTokenReachesTheUser() throws Exception {
        // The service is created and its callbacks are called by hand, so no delivery by the
        // messaging library is involved.
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        // A data-only message: no notification part.
        service.onMessageReceived(new RemoteMessage(message("flight_key", "VA1410:20300115:A", false)));

        // Tapped twice: the first start signs in, the second is signed in. The flight opens once:
        // one Back reaches the deck.
        for (int tap = 0; tap < 2; tap++) {
            // posted asserts exactly one notification on the flight channel, so both passes reuse
            // the same tap intent; a second notification from the first start would fail this.
            MainActivity main = start(posted("channel_flight_info").contentIntent);
            runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FlightDetailsFragment);
            FlightDetailsFragment details = (FlightDetailsFragment)main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals("VA1410:20300115:A", details.getFlightKey().stringKey());
            // Back must land on the deck. This shows the flight screen was placed once over the
            // deck; a second copy would need two Backs.
            main.onBackPressed();
            runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FlightDeckFragment);
        }

        // onNewToken has to store the token in AuthPrefs and also write it under
        // users/<id>/push_token. The user id exists because the first tap above signed in.
        service.onNewToken("token-2");
        assertEquals("token-2", AuthPrefs.getPushToken());
        assertEquals("token-2", StartAppTest.readValue("users/" + AuthPrefs.getUserId() + "/push_token"));
    }

    @Test
    public void offerPushOpensThatOfferWhileAFlightPushIsShown() throws Exception {
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        // Both messages carry a notification part, so both are shown. posted still finds exactly
        // one on the promotions channel, which means the flight notification went to a different
        // channel.
        service.onMessageReceived(new RemoteMessage(message("flight_key", "VA1410:20300115:A", true)));
        service.onMessageReceived(new RemoteMessage(message("offer_key", "offer1", true)));

        Notification offer = posted("channel_promotions");
        // The title comes from the gcm.n.title that message() sets for an offer_key message.
        assertEquals("Offer title", offer.extras.getString(Notification.EXTRA_TITLE));
        MainActivity main = start(offer.contentIntent);
        runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RetailOfferFragment);
        assertEquals("offer1", main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getArguments().getString("offer_id"));
    }

    @Test
    public void enteringTheAirportWelcomesOnceADay() throws Exception {
        // A launcher start with no tap intent; it registers the airport and car-park geofences
        // that enter() needs.
        start(null);
        enter(LocationConstants.kPerthAirportGeofence.name);
        assertEquals(app.getString(R.string.notification_start_app),
                posted("channel_location_info").extras.getString(Notification.EXTRA_TEXT));

        // Clearing the shown notifications means a second post could not be hidden by the first
        // one. A same-day second entry must then post nothing, so the once-a-day rule is kept by
        // the app itself.
        notifications().cancelAll();
        enter(LocationConstants.kPerthAirportGeofence.name);
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void enteringACarParkOffersToSaveTheSpotOnceADay() throws Exception {
        start(null);
        // The first check after registering finds the user inside the airport and a car park.
        String carPark = LocationConstants.getCarParkEntranceGeofences().get(0).name;
        // Both geofences go in one list but only the airport's PendingIntent is sent, as one
        // location check that finds the user inside both areas.
        enter(LocationConstants.kPerthAirportGeofence.name, carPark);
        Notification parking = posted("channel_location_info");
        assertEquals(app.getString(R.string.notification_save_parking_location), parking.extras.getString(Notification.EXTRA_TEXT));

        MainActivity opened = start(parking.contentIntent);
        runUntil(() -> opened.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ParkingLocationFragment);
        // Opening from the parking notification also selects the parking item in the bottom
        // navigation, not only the fragment.
        assertEquals(R.id.action_parking_location, ((BottomNavigationView)opened.findViewById(R.id.bottom_nav)).getSelectedItemId());

        notifications().cancelAll();
        enter(carPark);
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void enteringAnOfferLocationShowsEachOfferOnceADay() throws Exception {
        start(null);
        // A location whose name holds "_" is added (MainActivity registers it as it comes), with an
        // offer there, and the user has a flight at its terminal in the cache.
        FirebaseHelper.getReference("locations/T3_Shops").setValue(StartAppTest.readValue("locations/T1Shops"));
        FirebaseHelper.getReference("offers/offer2/targeted/targetLocation").setValue("T3_Shops");
        Map<String, Object> fids = (Map<String, Object>)StartAppTest.readValue("fids/QF583:20300115:D");
        new FlightCache(new AndroidOpenHelperCreator(app)).cacheFlight(FlightModel.fromFIDSJson(fids));
        // The listener adds the new location's geofence while the activity runs; the id is
        // "offerLoc_" + name + "_0".
        runUntil(() -> ShadowLocationServices.geofences.containsKey("offerLoc_T3_Shops_0"));

        enter("offerLoc_T3_Shops_0");
        // The offer notification is posted after asynchronous lookups, so the test waits until any
        // notification is active.
        runUntil(() -> notifications().getActiveNotifications().length > 0);
        Notification offer = posted("channel_location_info");
        assertEquals("Free travel adaptor", offer.extras.getString(Notification.EXTRA_TITLE));
        // The tap intent carries the offer's key "offer2" under offer_key.
        assertEquals("offer2", shadowOf(offer.contentIntent).getSavedIntent().getStringExtra("offer_key"));

        notifications().cancelAll();
        enter("offerLoc_T3_Shops_0");
        // An absence has no condition to poll for, so the looper runs a fixed 20 rounds, about 1 s
        // of real sleep and 2 s of looper time, before asserting that nothing was posted.
        for (int i = 0; i < 20; i++) {
            runLooper();
        }
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    // Builds the Bundle that RemoteMessage wraps. The gcm.n.* keys form the notification part that
    // RemoteMessage.getNotification() reads, so with withNotification false the message is
    // data-only. The title is "Offer title" for offer_key and "Flight title" for any other key.
    private static Bundle message(String key, String value, boolean withNotification) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/global");
        bundle.putString(key, value);
        if (withNotification) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", key.equals("offer_key") ? "Offer title" : "Flight title");
            bundle.putString("gcm.n.body", "Body");
        }
        return bundle;
    }

    /** What the device's location service sends on entering the given registered geofences. */
    private void enter(String... ids) throws Exception {
        // Each geofence is marshalled to parcel bytes, because the location service sends the
        // geofence list as marshalled parcels under the geofence_list extra.
        ArrayList<byte[]> list = new ArrayList<>();
        for (String id : ids) {
            Geofence geofence = ShadowLocationServices.geofences.get(id);
            // Fails with the id in the message when MainActivity has not registered that geofence
            // yet.
            assertNotNull(id + " registered", geofence);
            Parcel parcel = Parcel.obtain();
            ((Parcelable)geofence).writeToParcel(parcel, 0);
            list.add(parcel.marshall());
            parcel.recycle();
        }
        Intent fillIn = new Intent();
        fillIn.putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER);
        fillIn.putExtra("com.google.android.location.intent.extra.geofence_list", list);
        // Only the first id's PendingIntent is sent, so ids must not be empty. The fill-in intent
        // adds the enter transition and the list to the intent MainActivity registered, and idle()
        // then runs the receiving code on the main looper.
        ShadowLocationServices.pendingIntents.get(ids[0]).send(app, 0, fillIn);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager)app.getSystemService(Application.NOTIFICATION_SERVICE);
    }

    /** The one notification shown on the given channel. */
    private Notification posted(String channel) {
        // Collects the recorded notifications whose channel id matches. The assertion below fails
        // on zero as well as on duplicates on that channel.
        List<Notification> shown = new ArrayList<>();
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            if (channel.equals(notification.getChannelId())) {
                shown.add(notification);
            }
        }
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** Starts MainActivity from the launcher or from a notification's tap; runs until a screen is up. */
    private MainActivity start(PendingIntent tapped) throws Exception {
        // A null tap means a launcher start. Otherwise the PendingIntent's saved intent is copied,
        // so the activity gets its own Intent instance.
        Intent intent = tapped == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(shadowOf(tapped).getSavedIntent());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The activity is returned only once some fragment fills the container; runUntil fails the
        // test after its deadline.
        runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return activity;
    }

    // Polls for up to 20 s of real time, then runs five more rounds so work queued by the change
    // can settle, then asserts. The condition is therefore also checked after the extra rounds,
    // and a passing timeout is impossible.
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            runLooper();
        }
        for (int i = 0; i < 5; i++) {
            runLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    // The 50 ms sleep lets background threads post their results; idleFor then advances the looper
    // clock by 100 ms and runs every task that falls due.
    private static void runLooper() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

}
