/*
 * Exercises the app's Firebase layer against a seeded stub database and stub servers: Rx streams
 * over database references, offer cards built from stored offers, sign-in through the backend with
 * its stored credentials, and the signed-in user's parking bookings. Each test writes through
 * FirebaseHelper references and then drains the main looper before asserting, so the order of
 * writes, idles and disposals is part of what is checked.
 */
package app.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Parcel;
import android.os.Looper;
import android.util.Pair;

import app.auth.CredentialInfo;

import au.com.bravarel.perthairport.universal.ParkingBookingModel;
import au.com.bravarel.perthairport.universal.UserModel;
import au.com.bravarel.perthairport.universal.cards.RetailOfferCardInfo;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import preferences.AuthPrefs;
import stubs.server.StubServers;
import support.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class FirebaseLayerTest {

    @Before
    public void seedDatabase() throws Exception {
        StubServers.startAll();
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
        // Every test starts from this seeded data, so the first last_update value and the stored
        // offers come from this file.
        FirebaseDatabase.seed(new File("stubs/data/firebase-seed.json"));
        FirebaseHelper.setDatabaseUrl("https://flightdb.example/");
    }

    private static void idle() {
        // Runs every task queued on the main looper; the tests see database callbacks and Rx
        // deliveries only after calling this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void valueAndChildStreamsDetachTheirListenersOnceDisposed() {
        DatabaseReference lastUpdate = FirebaseHelper.getReference("data/fids/last_update");
        List<Object> values = new ArrayList<>();
        // The value stream emits the current value on subscribe and again after each write, so the
        // list holds the seeded value and then the new one.
        Disposable valueStream = DatabaseRx.valueStream(lastUpdate).subscribe(snapshot -> values.add(snapshot.getValue()));
        idle();
        lastUpdate.setValue("2030-01-16T08:00:00+08:00");
        idle();
        assertEquals(Arrays.asList("2030-01-15T08:00:00+08:00", "2030-01-16T08:00:00+08:00"), values);

        DatabaseReference offers = FirebaseHelper.getReference("offers");
        List<String> events = new ArrayList<>();
        // Merging the three child streams keeps one list in arrival order; each event is recorded
        // as type, key and previous sibling key.
        Disposable childStreams = Flowable.merge(DatabaseRx.childAdded(offers), DatabaseRx.childChanged(offers), DatabaseRx.childRemoved(offers))
                .subscribe(event -> events.add(event.type + " " + event.snapshot.getKey() + " " + event.previousKey));
        idle();
        offers.child("offer3/title").setValue("New");
        offers.child("offer1/title").setValue("Changed");
        offers.child("offer2").removeValue();
        idle();
        // Existing children arrive as additions, each naming the child before it and null for the
        // first; offer3 is reported as added after offer2, while the change and the removal carry
        // no previous key.
        assertEquals(Arrays.asList("CHILD_ADDED offer1 null", "CHILD_ADDED offer2 offer1", "CHILD_ADDED offer3 offer2",
                "CHILD_CHANGED offer1 null", "CHILD_REMOVED offer2 null"), events);
        // One value listener plus three child listeners on offers are attached while both
        // subscriptions are live.
        assertEquals(4, FirebaseDatabase.getListenerCount());

        // These writes come before disposal but are delivered only at the idle after it, so
        // disposal must also drop queued events: the counts stay at 2 and 5 and no listener
        // remains.
        lastUpdate.setValue("2030-01-17T08:00:00+08:00");
        offers.child("offer4/title").setValue("Later");
        valueStream.dispose();
        childStreams.dispose();
        idle();
        assertEquals(0, FirebaseDatabase.getListenerCount());
        assertEquals(2, values.size());
        assertEquals(5, events.size());
    }

    @Test
    public void offerImagePathBecomesDownloadUrlAndMissingImageGivesEmpty() {
        // Points offer2 at an image the stub storage does not hold.
        FirebaseHelper.getReference("offers/offer2/image").setValue("missing.png");
        Map<String, RetailOfferCardInfo> offers = new HashMap<>();
        for (String id : Arrays.asList("offer1", "offer2")) {
            DatabaseRx.singleValue(FirebaseHelper.getReference("offers/%s", id))
                    .flatMap(FirebaseHelper::parseOfferCard)
                    .subscribe(offer -> offers.put(offer.uid, offer));
        }
        idle();
        // A stored image path becomes a file URI in the stub storage; the missing image becomes an
        // empty string instead of failing the stream.
        assertEquals(Uri.fromFile(new File("stubs/data/storage/images/offer1.png").getAbsoluteFile()).toString(), offers.get("offer1").image);
        assertEquals("", offers.get("offer2").image);
    }

    @Test
    public void signInThroughTheBackendStoresTheUserAndAFailedSignInClearsTheToken() {
        // With no stored user or token, loadCurrentUser signs in through the backend, then stores
        // the new uid and a token and signs Firebase in as that uid.
        AuthPrefs.setUserId(null);
        AuthPrefs.setAuthToken(null);
        List<Pair<UserModel, AuthResult>> signedIn = new ArrayList<>();
        FirebaseHelper.loadCurrentUser().subscribe(signedIn::add);
        idle();
        String uid = signedIn.get(0).first.uid;
        assertEquals(uid, AuthPrefs.getUserId());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertNotNull(AuthPrefs.getAuthToken());

        // With the stored token set to an empty string, the next load ends in one error and the
        // stored token becomes null.
        AuthPrefs.setAuthToken("");
        List<Throwable> errors = new ArrayList<>();
        FirebaseHelper.loadCurrentUser().subscribe(signedIn::add, errors::add);
        idle();
        assertEquals(1, errors.size());
        assertNull(AuthPrefs.getAuthToken());

        // A sign-in credential with no provider data is read back from its parcel.
        Parcel parcel = Parcel.obtain();
        new CredentialInfo(true).writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0);
        CredentialInfo read = CredentialInfo.CREATOR.createFromParcel(parcel);
        assertNull(read.getProviderId());
        assertTrue(read.getSignedIn());
    }

    @Test
    public void bookingsOfTheSignedInUserLeaveOutHiddenAndPastOnesSortedByEntry() {
        // Entry dates are epoch seconds: u1 gets bookings two hours and one hour ahead, one half
        // an hour ahead but hidden, and one an hour past.
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> mine = new HashMap<>();
        mine.put("LATER", booking(now + 7200, true));
        mine.put("SOONER", booking(now + 3600, true));
        mine.put("HIDDEN", booking(now + 1800, false));
        mine.put("PAST", booking(now - 3600, true));
        FirebaseHelper.getReference("users/u1/parking_bookings").setValue(mine);
        // u2's booking starts sooner than any of u1's, so it would head the list if another user's
        // bookings were included.
        FirebaseHelper.getReference("users/u2/parking_bookings/OTHER").setValue(booking(now + 600, true));
        AuthPrefs.setUserId("u1");

        List<String> references = new ArrayList<>();
        ParkingBookingRepository.fetchBookings().subscribe(bookings -> {
            for (ParkingBookingModel booking : bookings) references.add(booking.bookingReference + " " + booking.carParkCode);
        });
        idle();
        // Hidden and past bookings are dropped, and the rest are sorted by entry ascending; each
        // reference is the booking's key under parking_bookings.
        assertEquals(Arrays.asList("SOONER LTA", "LATER LTA"), references);
    }

    private static Map<String, Object> booking(long entrySeconds, boolean visible) {
        Map<String, Object> booking = new HashMap<>();
        booking.put("visible", visible);
        booking.put("entry_date", entrySeconds);
        booking.put("exit_date", entrySeconds + 86400);
        booking.put("car_park_code", "LTA");
        return booking;
    }
}
