/*
 * Hosts each simple screen in a test activity and checks what it shows and reports. Host extends
 * BaseActivity and answers ScreenProvider with listeners that write into one calls list. show
 * swaps a fragment into the container and advances the main looper's clock; each test then reads
 * views, clicks them and compares the calls. Rx I/O work runs on the calling thread and the
 * database is seeded, so screens that load data finish within show. The last test drives the
 * lifecycle to check that navigation messages are held while paused and survive recreation.
 */
package au.com.bravarel.perthairport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import au.com.bravarel.perthairport.controller.CarParkDetailsFragment;
import au.com.bravarel.perthairport.controller.FlightDeckFragment;
import au.com.bravarel.perthairport.controller.FlightDetailsFragment;
import au.com.bravarel.perthairport.controller.FlightSearchFragment;
import au.com.bravarel.perthairport.controller.FlightStatusFragment;
import au.com.bravarel.perthairport.controller.LocationPermissionFragment;
import au.com.bravarel.perthairport.controller.MoreFragment;
import au.com.bravarel.perthairport.controller.ParkingFragment;
import au.com.bravarel.perthairport.controller.ParkingLocationFragment;
import au.com.bravarel.perthairport.controller.ParkingPrivacyNoticeFragment;
import au.com.bravarel.perthairport.controller.RetailOfferFragment;
import au.com.bravarel.perthairport.controller.ScreenProvider;
import au.com.bravarel.perthairport.controller.TermsAndConditionsFragment;
import au.com.bravarel.perthairport.controller.TermsAndConditionsTextFragment;
import au.com.bravarel.perthairport.universal.chauntry.CarParkModel;
import au.com.perthairport.perthairport.R;

import app.airport.FirebaseHelper;

import com.google.firebase.database.FirebaseDatabase;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import navigation.Navigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import support.PreferenceHelper;

/**
 * The base activity and the simple screens, hosted in a small BaseActivity until MainActivity is
 * in the build: each screen inflates and binds its views, shows its texts and reports to its
 * listener; the toolbar follows the screen; navigation messages wait while the activity is paused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class BaseScreensTest {

    /** Hosts one screen at a time in activity_main's container and records what the screens report. */
    public static class Host extends BaseActivity implements ScreenProvider {
        /**
         * Each listener below and the navigator append to this list; a recreated Host starts with
         * an empty one.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the layouts inflated afterwards take its
            // attributes.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            initViews();
        }

        @Override
        protected Navigator createNavigator() {
            // The navigator outlives this activity, so it reaches the list through target, the
            // activity it was last given, not through the Host that created it.
            return new Navigator() {
                @Override
                protected void processMessage(Message message) {
                    ((Host)target).calls.add("message " + message.obj);
                }
            };
        }

        @Override
        public TermsAndConditionsFragment.Listener termsScreen() {
            return new TermsAndConditionsFragment.Listener() {
                @Override
                public void onAccept() {
                    calls.add("accept");
                }

                @Override
                public void onDecline() {
                    calls.add("decline");
                }
            };
        }

        @Override
        public MoreFragment.MoreListener moreScreen() {
            return new MoreFragment.MoreListener() {
                @Override
                public void onTrafficConditionsSelected() {
                    calls.add("traffic");
                }

                @Override
                public void onTermsSelected() {
                    calls.add("terms");
                }

                @Override
                public void onWebsiteSelected() {
                    calls.add("website");
                }
            };
        }

        @Override
        public LocationPermissionFragment.LocationPermissionListener locationPermissionScreen() {
            // The permission listener's one method gets whether access was granted.
            return granted -> calls.add("permission " + granted);
        }

        // The other screens are not hosted here.
        @Override
        public FlightSearchFragment.Listener flightSearchScreen() {
            return null;
        }

        @Override
        public FlightDeckFragment.FlightDeckListener flightDeckScreen() {
            return null;
        }

        @Override
        public FlightDetailsFragment.Listener flightDetailsScreen() {
            return null;
        }

        @Override
        public ParkingFragment.Listener parkingScreen() {
            return null;
        }

        @Override
        public FlightStatusFragment.FlightStatusListener flightStatusScreen() {
            return null;
        }

        @Override
        public ParkingLocationFragment.ParkingLocationListener parkingLocationScreen() {
            return null;
        }
    }

    private ActivityController<Host> controller;
    private Host host;

    @Before
    public void startHost() throws Exception {
        // Work scheduled on the I/O scheduler runs at once on the calling thread, so data loads
        // finish before the assertions; resetRx restores the schedulers after each test.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        FirebaseDatabase.seed(new File("stubs/data/firebase-seed.json"));
        FirebaseHelper.setDatabaseUrl("https://flightdb.example/");
        // setup() takes the Host through create, start and resume, so the navigator is already
        // running when a test begins.
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    private <T extends Fragment> T show(T fragment) {
        // commitNow attaches the screen at once in place of the previous one, so its views can be
        // found right after.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "screen").commitNow();
        // Lets the loading plane's fade (250 ms) and the main-thread callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return fragment;
    }

    private TextView text(int id) {
        return host.findViewById(id);
    }

    private boolean toolbarShown() {
        return host.findViewById(R.id.toolbar_wrap).getVisibility() == View.VISIBLE;
    }

    @Test
    public void termsScreenReportsAcceptAndDeclineAndBackLeavesTheApp() {
        show(TermsAndConditionsFragment.newInstance());

        TextView pleaseAgree = text(R.id.terms_conditions_please_agree);
        assertEquals(HtmlCompat.fromHtml(host.getString(R.string.terms_please_agree), 0).toString(), pleaseAgree.getText().toString());
        assertFalse(toolbarShown());

        // The accept text reports accept; the please-agree text serves as the decline control.
        host.findViewById(R.id.terms_conditions_accept_text).performClick();
        pleaseAgree.performClick();
        assertEquals(Arrays.asList("accept", "decline"), host.calls);

        // Back on this screen is the screen's own: it closes the app.
        assertTrue(host.handleBackInTopFragment());
        // Once the screen has handled back, the activity is finishing.
        assertTrue(host.isFinishing());
    }

    @Test
    public void termsTextShowsTheBundledTermsWithOrWithoutTheToolbar() throws Exception {
        show(TermsAndConditionsTextFragment.newInstance(true));
        WebView web = host.findViewById(R.id.terms_conditions_text);
        assertEquals("file:///android_asset/terms_of_use.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream terms = host.getAssets().open("terms_of_use.html")) {
            assertTrue(new String(terms.readAllBytes(), "UTF-8").contains("Terms of Use"));
        }
        assertTrue(toolbarShown());
        assertEquals(host.getString(R.string.terms_and_conditions), text(R.id.toolbar_title).getText().toString());
        // With the toolbar shown, a top margin places the web view below it; this screen leaves
        // back to the activity.
        assertTrue(((FrameLayout.LayoutParams)web.getLayoutParams()).topMargin > 0);
        assertFalse(host.handleBackInTopFragment());

        show(TermsAndConditionsTextFragment.newInstance(false));
        web = host.findViewById(R.id.terms_conditions_text);
        assertFalse(toolbarShown());
        // Without the toolbar the margin is zero.
        assertEquals(0, ((FrameLayout.LayoutParams)web.getLayoutParams()).topMargin);
    }

    @Test
    public void moreScreenShowsTheVersionAndForwardsItsRows() {
        show(MoreFragment.newInstance());

        assertEquals("1.4.10", text(R.id.version_info).getText().toString());
        assertEquals(host.getString(R.string.more), text(R.id.toolbar_title).getText().toString());
        // Each row forwards to its own listener method, recorded in click order.
        host.findViewById(R.id.traffic_conditions_wrap).performClick();
        host.findViewById(R.id.terms_conditions_wrap).performClick();
        host.findViewById(R.id.website_wrap).performClick();
        assertEquals(Arrays.asList("traffic", "terms", "website"), host.calls);
    }

    @Test
    public void locationScreenAsksAtOnceAndRemembersAPermanentRefusal() {
        show(LocationPermissionFragment.newInstance());

        ViewGroup reasons = host.findViewById(R.id.reasons_wrap);
        // Three reasons, each shown as a bullet followed by its string.
        assertEquals(3, reasons.getChildCount());
        assertEquals("\u2022 " + host.getString(R.string.location_permission_reason_2), ((TextView)reasons.getChildAt(1)).getText().toString());

        // The screen asks for fine and coarse location as soon as it is shown, before any click.
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(Arrays.asList("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"), Arrays.asList(request.requestedPermissions));

        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("permission true"), host.calls);
        // A grant reports true and stores no refusal flag.
        assertFalse(PreferenceHelper.getPreferences(host).contains("do_not_request_location_permission"));

        // Denied without the system offering to ask again: not asked again from the start screen.
        host.findViewById(R.id.grant_permission).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        request = shadowOf(host).getLastRequestedPermission();
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("permission true", "permission false"), host.calls);
        // The flag is stored as true in the default preferences.
        assertTrue(PreferenceHelper.getPreferences(host).getBoolean("do_not_request_location_permission", false));

        host.findViewById(R.id.deny_permission).performClick();
        // The deny button reports through the same listener, making a third call.
        assertEquals(3, host.calls.size());
    }

    @Test
    public void privacyNoticeLinksThePolicy() {
        show(ParkingPrivacyNoticeFragment.newInstance());

        Spanned notice = (Spanned)text(R.id.parking_privacy_notice).getText();
        assertTrue(notice.toString().startsWith("We collect your name"));
        // The notice holds exactly one link, whose URL and covered text are the policy string
        // resources.
        URLSpan[] links = notice.getSpans(0, notice.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals(host.getString(R.string.book_parking_privacy_policy_url), links[0].getURL());
        assertEquals(host.getString(R.string.book_parking_privacy_policy), notice.subSequence(notice.getSpanStart(links[0]), notice.getSpanEnd(links[0])).toString());
        assertEquals(host.getString(R.string.book_parking_privacy_notice), text(R.id.toolbar_title).getText().toString());
    }

    @Test
    public void carParkDetailsShowTheMapAndTheFeaturesOfTheCarPark() {
        CarParkModel carPark = new CarParkModel();
        // Only the code and name are set; the toolbar title shows the name.
        carPark.carParkCode = "LTA";
        carPark.name = "Long Term A";
        show(CarParkDetailsFragment.newInstance(carPark));

        // The map image is chosen from the car park code.
        assertEquals(R.drawable.map_carpark_lta, shadowOf(((ImageView)host.findViewById(R.id.map)).getDrawable()).getCreatedFromResId());
        // No list for "LTA" itself: the "LT" list is the one whose key begins the code.
        ViewGroup features = host.findViewById(R.id.features);
        // Two feature rows, each with a feature name view and a description view.
        assertEquals(2, features.getChildCount());
        assertEquals("Long term", ((TextView)features.getChildAt(0).findViewById(R.id.feature)).getText().toString());
        assertEquals("Pay at the exit with a card.", ((TextView)features.getChildAt(1).findViewById(R.id.description)).getText().toString());
        assertEquals("Long Term A", text(R.id.toolbar_title).getText().toString());
    }

    @Test
    public void retailOfferShowsACurrentOfferAndAMissingOneAsExpired() {
        show(RetailOfferFragment.newInstance("offer1"));

        // offer1 comes from the seed; once it has loaded, the loading plane is hidden.
        assertEquals("10% off coffee", text(R.id.title).getText().toString());
        assertEquals("Show this offer at the counter.", text(R.id.description).getText().toString());
        assertEquals("Terms: One per customer.", text(R.id.terms).getText().toString());
        assertEquals("Before you fly", text(R.id.toolbar_title).getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.loading_plane).getVisibility());

        // An id absent from the data shows the expired heading and text instead of failing.
        show(RetailOfferFragment.newInstance("offer9"));
        assertEquals(host.getString(R.string.expired_offer_heading), text(R.id.title).getText().toString());
        assertEquals(host.getString(R.string.expired_offer), text(R.id.description).getText().toString());
    }

    @Test
    public void navigationMessagesWaitWhileTheActivityIsPausedAndOutliveIt() {
        controller.pause();
        // While paused, both messages are held, so idling processes neither.
        host.sendStateMessage(3, "first");
        host.sendStateMessage(3, "second");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.calls.isEmpty());

        // Resuming processes the held messages in the order they were sent.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("message first", "message second"), host.calls);

        // After recreation the messages reach the new activity, through the one retained navigator.
        Navigator navigator = host.getNavigator();
        // recreate destroys and rebuilds the activity; the navigator kept in the retained
        // StateFragment is given the new activity as target.
        Host recreated = controller.recreate().get();
        recreated.sendStateMessage(3, "third");
        shadowOf(Looper.getMainLooper()).idle();
        // The new Host's list holds only the message sent after recreation.
        assertEquals(Arrays.asList("message third"), recreated.calls);
        assertSame(navigator, recreated.getNavigator());
        // Exactly one StateFragment remains, so recreation reuses the retained one instead of
        // adding another.
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof BaseActivity.StateFragment).count());
    }
}
