/*
 * Runs the first-run path from the launcher intent through MainActivity: sign-in while the backend
 * is down, the terms screen, the notification and location permission requests, a forced-update
 * dialog, the parking privacy notice and the More tab. Each test sets its preconditions in
 * preferences and permissions, then calls launch(), which starts the activity and polls until a
 * fragment fills the container. Screens are identified by the class of that fragment. Permission
 * dialogs are answered by finding the REQUEST_PERMISSIONS intent the activity started and
 * returning a result to the activity, as the system would. runLooper, runUntilScreen and readValue
 * come from StartAppTest.
 */
package au.com.bravarel.perthairport;

import static au.com.bravarel.perthairport.StartAppTest.readValue;
import static au.com.bravarel.perthairport.StartAppTest.runLooper;
import static au.com.bravarel.perthairport.StartAppTest.runUntilScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.airport.FirebaseHelper;

import au.com.bravarel.perthairport.controller.FlightDeckFragment;
import au.com.bravarel.perthairport.controller.LocationPermissionFragment;
import au.com.bravarel.perthairport.controller.MoreFragment;
import au.com.bravarel.perthairport.controller.ParkingFragment;
import au.com.bravarel.perthairport.controller.ParkingPrivacyNoticeFragment;
import au.com.bravarel.perthairport.controller.TermsAndConditionsFragment;
import au.com.bravarel.perthairport.controller.TermsAndConditionsTextFragment;
import au.com.bravarel.perthairport.controller.TrafficFragment;
import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.perthairport.perthairport.R;

import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import preferences.AuthPrefs;
import stubs.server.BackendServer;

/**
 * The start, onboarding and More jobs (J0-J4, J17, J26 of shared/jobs.md), each driven from the
 * launcher intent through MainActivity as a new user meets it. StartAppTest covers the first
 * sign-in; here its network retry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceLocation.RealTabHost.class, DeviceLocation.RealTabSpec.class})
public class OnboardingJobsTest {

    // Permission names as plain strings, matched against the names the activity puts in its
    // request intents.
    private static final String FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    private static final String NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    private final Application app = RuntimeEnvironment.getApplication();

    // Reloading the seed after each test as well as before it keeps database writes, such as the
    // forced version in the j4 test, from reaching the next test.
    @Before
    @After
    public void seedFirebase() throws Exception {
        FirebaseDatabase.seed(new File("stubs/data/firebase-seed.json"));
    }

    private MainActivity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits up to 30 s for the first screen. The three extra rounds let start-up work that
        // follows it, such as the permission requests, reach the activity.
        runUntil(() -> screen(activity) != null);
        for (int i = 0; i < 3; i++) {
            runLooper();
        }
        return activity;
    }

    // Marks agreement version 1 accepted. Granting location as well makes a start go past the
    // location screen to the deck.
    private void acceptTerms(boolean locationGranted) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("agreement_accepted_version", 1).apply();
        if (locationGranted) {
            shadowOf(app).grantPermissions(FINE_LOCATION);
        }
    }

    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    // Compares exact classes, so a subclass does not match; an empty container compares as null.
    private static void assertScreen(Class<?> expected, MainActivity activity) {
        Fragment screen = screen(activity);
        assertEquals(expected, screen == null ? null : screen.getClass());
    }

    // Unlike the runUntil in NotificationJobsTest, this one asserts nothing when the deadline
    // passes, so each caller checks the result itself.
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            runLooper();
        }
    }

    private static void tap(MainActivity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // Five looper rounds after the click give the fragment transaction and any replies time to
        // finish.
        for (int i = 0; i < 5; i++) {
            runLooper();
        }
    }

    /** The user answers the system's permission dialog that is open (the activity's pending request). */
    private void answerPermissions(MainActivity activity, boolean granted) {
        // Skips other started activities until the permission request. If none was started, the
        // loop reaches a null intent and throws a NullPointerException.
        Intent request = shadowOf(activity).getNextStartedActivity();
        while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction())) {
            request = shadowOf(activity).getNextStartedActivity();
        }
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Every requested name gets the same answer.
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The grant is recorded before the result is delivered, so checkSelfPermission in the
        // activity's result handling already sees it.
        if (granted) {
            shadowOf(app).grantPermissions(names);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        // One second of looper time runs the code that the result triggers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void j0SignInShowsTheNetworkMessageWhileTheBackendIsDownAndRetries() throws Exception {
        // The port is read before stopping, so the finally block restarts the backend at the same
        // address the app uses.
        int port = URI.create(System.getProperty("backend.url")).getPort();
        BackendServer.stop();
        // Cleared so that the final assertion shows the terminal map was filled by the delayed
        // sign-in, not by an earlier test.
        FlightModel.terminalMap.clear();
        ActivityController<MainActivity> controller;
        MainActivity activity;
        try {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
            activity = controller.get();
            View message = activity.findViewById(R.id.network_message);
            runUntil(() -> message.getVisibility() == View.VISIBLE);
            // While the backend is down, the network message shows, no user is signed in and no
            // fragment is placed.
            assertEquals(View.VISIBLE, message.getVisibility());
            assertFalse(AuthPrefs.isSignedIn());
            assertNull(screen(activity));
        } finally {
            // Restarted in finally so that a failed assertion does not leave later tests without a
            // backend.
            BackendServer.start(port);
        }

        // No retry while the app is paused; back on screen, the retry, 10 s on, signs in and the
        // app goes on as on a first start.
        controller.pause();
        // Ten seconds of looper time plus 20 rounds pass while paused, and the sign-in must still
        // be absent, which shows the retry waits for resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (int i = 0; i < 20; i++) {
            runLooper();
        }
        assertFalse(AuthPrefs.isSignedIn());
        controller.resume();
        // After resume, 10 s of looper time lets the retry run; runUntilScreen then waits for the
        // sign-in and the first screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        runUntilScreen(activity);
        assertTrue(AuthPrefs.isSignedIn());
        assertEquals(View.GONE, activity.findViewById(R.id.network_message).getVisibility());
        assertScreen(TermsAndConditionsFragment.class, activity);
        assertNotNull(readValue("userdata/" + AuthPrefs.getUserId() + "/last_auth"));
        // QF583 is mapped to T3 from the seeded flight data, loaded during the delayed sign-in.
        assertEquals("T3", FlightModel.terminalMap.get("QF583"));
    }

    @Test
    public void j1TermsAreShownUntilAcceptedAndTheirTextCanBeRead() throws Exception {
        // Nothing accepted or granted, so the start asks for notifications and shows the terms.
        MainActivity activity = launch();
        // The notification dialog of the start is in front; the user answers it first.
        answerPermissions(activity, true);
        assertScreen(TermsAndConditionsFragment.class, activity);

        tap(activity, R.id.terms_conditions_please_agree);
        assertScreen(TermsAndConditionsTextFragment.class, activity);
        WebView text = activity.findViewById(R.id.terms_conditions_text);
        // The terms text is loaded from the bundled asset, not from the network.
        assertEquals("file:///android_asset/terms_of_use.html", shadowOf(text).getLastLoadedUrl());

        activity.onBackPressed();
        runLooper();
        assertScreen(TermsAndConditionsFragment.class, activity);
        tap(activity, R.id.terms_conditions_accept_text);
        // Accepting stores version 1, and the flow moves on to the location request screen.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("agreement_accepted_version", 0));
        assertScreen(LocationPermissionFragment.class, activity);

        // Accepted once: the next start goes past the terms.
        assertScreen(LocationPermissionFragment.class, launch());
    }

    @Test
    @Config(shadows = ShadowLocationServices.class, instrumentedPackages = "com.google.android.gms.location")
    public void j2LocationGrantedOrDeniedForGoodIsRemembered() throws Exception {
        // Terms accepted, location not granted; notifications are granted first, so the only
        // request pending on the location screen is for location.
        acceptTerms(false);
        shadowOf(app).grantPermissions(NOTIFICATIONS);
        MainActivity activity = launch();
        assertScreen(LocationPermissionFragment.class, activity);
        answerPermissions(activity, true);
        assertEquals(PackageManager.PERMISSION_GRANTED, activity.checkSelfPermission(FINE_LOCATION));
        runUntil(() -> screen(activity) instanceof FlightDeckFragment);
        assertScreen(FlightDeckFragment.class, activity);
        // Granted: the seed's offer-location area is registered again with the airport's areas.
        runUntil(() -> ShadowLocationServices.geofences.containsKey("offerLoc_T1Shops_0"));
        assertTrue(ShadowLocationServices.geofences.containsKey("offerLoc_T1Shops_0"));

        // Denied with "don't ask again": the deck, and the next start does not ask again.
        shadowOf(app).denyPermissions(FINE_LOCATION);
        MainActivity second = launch();
        assertScreen(LocationPermissionFragment.class, second);
        answerPermissions(second, false);
        runUntil(() -> screen(second) instanceof FlightDeckFragment);
        assertScreen(FlightDeckFragment.class, second);
        // A third launch goes straight to the deck, without the location screen.
        assertScreen(FlightDeckFragment.class, launch());
    }

    @Test
    public void j3NotificationPermissionIsAskedOnStartUntilGranted() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The notification request is made while the activity is set up, before any screen is
        // polled.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(NOTIFICATIONS), Arrays.asList(request.requestedPermissions));
        // The test fixes the request code at 2.
        assertEquals(2, request.requestCode);

        answerPermissions(activity, true);
        assertEquals(PackageManager.PERMISSION_GRANTED, activity.checkSelfPermission(NOTIFICATIONS));
        // With the permission granted, a fresh activity makes no request at all.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertNull(shadowOf(next).getLastRequestedPermission());
    }

    @Test
    public void j4AForcedVersionAboveTheAppsBlocksWithADialogThatOpensTheStore() throws Exception {
        acceptTerms(true);
        // The forced version is set one above the installed versionCode, so it is strictly higher
        // than the app's.
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        FirebaseHelper.getReference("config/forced_version_android").setValue((long)versionCode + 1);
        MainActivity activity = launch();
        // Drains the started-activity queue so that the next one read after the click is the store
        // intent.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // The permission requests of the start.
        }

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, so the user cannot get past it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts an ACTION_VIEW intent aimed at the store app's package, with
        // the app's details page as its data.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=au.com.perthairport.perthairport", store.getDataString());
    }

    @Test
    public void j17ThePrivacyNoticeOpensFromTheParkingTerms() throws Exception {
        acceptTerms(true);
        MainActivity activity = launch();
        // Switches to the parking tab through its bottom-navigation item.
        tap(activity, R.id.action_book_parking);
        assertScreen(ParkingFragment.class, activity);

        TextView terms = activity.findViewById(R.id.terms_conditions);
        Spanned label = (Spanned)terms.getText();
        ClickableSpan notice = null;
        List<String> links = new ArrayList<>();
        // Splits the label's spans: each URLSpan is a browser link, and any other ClickableSpan is
        // taken as the notice. With several such spans the last wins; with none, notice stays null
        // and getSpanStart below fails.
        for (ClickableSpan span : label.getSpans(0, label.length(), ClickableSpan.class)) {
            if (span instanceof URLSpan) {
                links.add(((URLSpan)span).getURL());
            } else {
                notice = span;
            }
        }
        // The parking terms and the privacy policy open in the browser; the notice in the app.
        assertEquals(Arrays.asList(activity.getString(R.string.book_parking_terms_conditions_url), activity.getString(R.string.book_parking_privacy_policy_url)), links);
        // The notice span must cover exactly the privacy-notice string.
        assertEquals(activity.getString(R.string.book_parking_privacy_notice), label.subSequence(label.getSpanStart(notice), label.getSpanEnd(notice)).toString());
        notice.onClick(terms);
        for (int i = 0; i < 5; i++) {
            runLooper();
        }

        assertScreen(ParkingPrivacyNoticeFragment.class, activity);
        Spanned text = (Spanned)((TextView)activity.findViewById(R.id.parking_privacy_notice)).getText();
        // The notice screen's text links to the same privacy policy URL, and it is the first
        // URLSpan there.
        assertEquals(activity.getString(R.string.book_parking_privacy_policy_url), text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
    }

    @Test
    public void j26TheMoreTabShowsTheVersionAndOpensTheWebsiteTermsAndTraffic() throws Exception {
        acceptTerms(true);
        MainActivity activity = launch();
        // Terms accepted and location granted, so the start lands on the deck.
        assertScreen(FlightDeckFragment.class, activity);
        tap(activity, R.id.action_more);
        assertScreen(MoreFragment.class, activity);
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(versionName, ((TextView)activity.findViewById(R.id.version_info)).getText().toString());

        tap(activity, R.id.website_wrap);
        // The website opens outside the app, as an ACTION_VIEW intent with the site's URL.
        Intent website = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals(activity.getString(R.string.url_perth_airport_website), website.getDataString());

        tap(activity, R.id.terms_conditions_wrap);
        assertScreen(TermsAndConditionsTextFragment.class, activity);
        // Back from the terms text returns to the More tab, so the terms were placed over it.
        activity.onBackPressed();
        runLooper();
        assertScreen(MoreFragment.class, activity);

        tap(activity, R.id.traffic_conditions_wrap);
        assertScreen(TrafficFragment.class, activity);
    }
}
