/*
 * Reacts to geofence broadcasts from Google Play location services by posting notifications when
 * the device enters watched areas. Each entry event is handled three ways: offer geofences start
 * an asynchronous sign-in and read of the offers list, which is narrowed to the offers tied to the
 * triggered ids and to the user's cached flights, and at most one offer not yet shown is posted;
 * the airport area posts a welcome notice; car-park entrances post a reminder to save the parking
 * spot. Shared preferences hold the last time each notice was shown and the offer uids already
 * shown today, which limit repeats. Every notification uses id 0, so a newer one replaces the one
 * on screen.
 */
package au.com.bravarel.perthairport.location;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import app.airport.DatabaseRx;
import app.airport.FirebaseHelper;
import app.util.CalendarUtil;

import au.com.bravarel.perthairport.MainActivity;
import au.com.bravarel.perthairport.universal.GeofencedArea;
import au.com.bravarel.perthairport.universal.LocationConstants;
import au.com.bravarel.perthairport.universal.RetailOfferFilter;
import au.com.bravarel.perthairport.universal.cache.AndroidOpenHelperCreator;
import au.com.bravarel.perthairport.universal.cache.FlightCache;
import au.com.bravarel.perthairport.universal.cards.RetailOfferCardInfo;
import au.com.perthairport.perthairport.R;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.common.collect.Iterables;
import com.google.firebase.database.DataSnapshot;

import geofencing.GeofenceErrorMessages;

import io.reactivex.schedulers.Schedulers;

import support.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles geofence transitions (such as entering a geofenced area) and creates a notification.
 */
public class GeofenceTransitionsReceiver extends BroadcastReceiver {

    private static final String TAG = "GeofenceService";

    @Override
    public void onReceive(final Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // On an error the event carries no usable geofences, so the code only logs the readable
        // message and stops.
        if (geofencingEvent.hasError()) {
            String errorMessage = GeofenceErrorMessages.getErrorString(context,
                    geofencingEvent.getErrorCode());
            Log.e(TAG, errorMessage);
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        // Only entry is acted on; exit and other transitions are ignored.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            // Get the geofences that were triggered. A single event can trigger multiple geofences.
            Log.i(TAG, "Geofence entry triggered");

            List<Geofence> triggered = geofencingEvent.getTriggeringGeofences();

            List<String> offerIds = new ArrayList<>();
            for (Geofence geofence : triggered) {
                String id = geofence.getRequestId();
                // Offer geofence ids take the form "offerLoc_<name>_<index>"; the name may hold "_".
                if (id.startsWith("offerLoc")) {
                    // Example: for "offerLoc_cafe_main_2" the text runs from index 9, just past
                    // the prefix, to the last underscore at index 18, giving "cafe_main".
                    offerIds.add(id.substring("offerLoc_".length(), id.lastIndexOf('_')));
                }
            }
            if (!offerIds.isEmpty()) {
                // The fetch finishes in the background after this method returns, so an offer
                // notification may later replace the welcome or parking notice posted below.
                fetchOffersForGeofences(context, offerIds);
            }

            // Log the triggered geofences.
            String triggerLog = buildTransitionMessage(context, geofenceTransition, triggered);
            Log.i(TAG, triggerLog);

            SharedPreferences preferences = PreferenceHelper.getPreferences(context);
            // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
            long reminderPeriod = 24 * 60 * 60 * 1000;
            long current = System.currentTimeMillis();
            if (isInAnyArea(triggered, LocationConstants.kPerthAirportGeofence)) {
                // A missing key reads as 0, so the first entry ever passes the check, as the
                // current time is far more than one day past 0.
                long lastShownTime = preferences.getLong("last_welcome_time", 0);
                if (current - lastShownTime > reminderPeriod) {
                    // Storing the time here starts a new one-day window, and entries within it
                    // post nothing.
                    preferences.edit().putLong("last_welcome_time", current).apply();
                    String title = context.getString(R.string.notification_welcome);
                    String text = context.getString(R.string.notification_start_app);
                    // Tab id -1 serves both as the extra and as the request code, keeping this
                    // pending intent apart from the parking one.
                    showTabNotification(context, title, text, -1);
                }
            }
            List<GeofencedArea> carParkGeofences = LocationConstants.getCarParkEntranceGeofences();
            // The list is copied into an array to fit the varargs parameter; this check is
            // independent of the welcome check, so one event can post both, the later replacing
            // the earlier on notification id 0.
            if (isInAnyArea(triggered, carParkGeofences.toArray(new GeofencedArea[carParkGeofences.size()]))) {
                long lastShownTime = preferences.getLong("last_parking_time", 0);
                if (current - lastShownTime > reminderPeriod) {
                    preferences.edit().putLong("last_parking_time", current).apply();
                    String title = context.getString(R.string.notification_welcome);
                    String text = context.getString(R.string.notification_save_parking_location);
                    showTabNotification(context, title, text, R.id.action_parking_location);
                }
            }
        }
    }

    /**
     * Posts the first offer whose uid has not been shown today, then stops, so each call shows at
     * most one offer. The shown set is tied to today's date: when the stored date differs, the
     * date is updated and the set starts empty, so earlier days' uids no longer block. Example:
     * offers A and B with A already shown today posts B and stores {A, B}; a later call with the
     * same two offers posts nothing.
     */
    private void notifyNextOffer(Context context, List<RetailOfferCardInfo> offers) {
        SharedPreferences prefs = PreferenceHelper.getPreferences(context);
        String date = new SimpleDateFormat("yyyy-MM-dd", CalendarUtil.getLocale()).format(CalendarUtil.now().getTime());
        Set<String> uids = new HashSet<>();
        if (prefs.getString("offers_shown_date", "").equals(date)) {
            // Copy, as the set returned by the preferences must not be modified
            uids = new HashSet<>(prefs.getStringSet("offers_shown", uids));
        } else {
            prefs.edit().putString("offers_shown_date", date).apply();
        }
        for (RetailOfferCardInfo offer : offers) {
            if (!uids.contains(offer.uid)) {
                showOfferNotification(context, offer);
                uids.add(offer.uid);
                // The set is saved right after posting, so a later broadcast on the same day skips
                // this offer.
                prefs.edit().putStringSet("offers_shown", uids).apply();
                return;
            }
        }
        Log.i(TAG, "No more notifications to show today.");
    }

    /**
     * True when the request id of any triggered geofence equals the name of any given area; with
     * no areas given it returns false.
     */
    private boolean isInAnyArea(List<Geofence> triggered, GeofencedArea... geofences) {
        for (GeofencedArea geofence : geofences) {
            boolean inArea = Iterables.any(triggered, (area)-> matchesArea(geofence, area));
            if (inArea) {
                return true;
            }
        }
        return false;
    }

    /**
     * Narrows the offers to those RetailOfferFilter.offersForUser picks for the flights held in
     * the local flight cache, then hands them on for the once-per-day check.
     */
    private void notifyMatchingOffers(Context context, List<RetailOfferCardInfo> offers) {
        List<RetailOfferCardInfo> targeted = RetailOfferFilter.offersForUser(offers,
                new FlightCache(new AndroidOpenHelperCreator(context)).getAllCachedFlights());
        if (!targeted.isEmpty()) {
            notifyNextOffer(context, targeted);
        } else {
            Log.i(TAG, "No offers matched the user's flights.");
        }
    }

    /**
     * Builds and returns a log message with the details of the geofence transition.
     * The message is in the form:
     * <p>
     * transitionType: id, id, id, (...)
     *
     * @param transitionType The type of geofence transition (enter or exit).
     * @param triggered The geofences that were triggered.
     * @return The message with the details of the geofence transition.
     */
    private String buildTransitionMessage(Context context,
                                          int transitionType, List<Geofence> triggered) {

        String geofenceTransitionString = transitionLabel(context, transitionType);

        // Get the Ids of each geofence that was triggered.
        ArrayList<String> triggeredIds = new ArrayList<>();
        for (Geofence geofence : triggered) {
            triggeredIds.add(geofence.getRequestId());
        }
        String triggeredIdsString = TextUtils.join(", ", triggeredIds);

        return geofenceTransitionString + ": " + triggeredIdsString;
    }

    /**
     * Maps a transition code to its string resource; codes other than enter and exit get the
     * unknown label.
     */
    private String transitionLabel(Context context, int transitionType) {
        int stringId;
        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                stringId = R.string.geofence_transition_entered;
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                stringId = R.string.geofence_transition_exited;
                break;
            default:
                stringId = R.string.unknown_geofence_transition;
                break;
        }
        return context.getString(stringId);
    }

    /**
     * Whether the triggered geofence belongs to the given area.
     */
    private static boolean matchesArea(GeofencedArea area, Geofence triggered) {
        // Matching is by exact, case-sensitive equality of the request id and the area name.
        return triggered.getRequestId().equals(area.name);
    }

    /**
     * Posts a notification in the notification bar for the given offer.
     */
    private void showOfferNotification(Context context, RetailOfferCardInfo offer) {
        Log.i(TAG, "Attempting to notify for offer");
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("offer_key", offer.uid);

        // Notification id 0 is shared with showTabNotification, so each new post replaces the one
        // shown before; the request code is the offer's own, so its extras are not an earlier one's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, offer.uid.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE |
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_location_info")
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.notification_background))
                .setContentTitle(offer.title)
                .setContentText(offer.description)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // Get an instance of the Notification manager
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        // Build the notification and issue it with notification manager.
        mNotificationManager.notify(0, builder.build());
    }

    private void fetchOffersForGeofences(Context context, List<String> offerIds) {
        // Sign-in must finish before the offers reference is read; failures at either step are
        // only logged. Both run after onReceive returns, so goAsync keeps the broadcast alive
        // until the offers are in or a step fails.
        PendingResult pendingResult = goAsync();
        FirebaseHelper.loadCurrentUser()
                .subscribeOn(Schedulers.io())
                .doOnError(e -> pendingResult.finish())
        .subscribe(authResult -> onAuthSucceeded(offerIds, context, authResult, pendingResult), e -> onAuthError(e));
    }

    private void onAuthSucceeded(final List<String> offerIds, final Context context, Pair authResult, PendingResult pendingResult) throws Exception {
        // doFinally finishes the pending result whether the read succeeds or fails, ending the
        // broadcast kept alive by goAsync.
        DatabaseRx.singleValue(FirebaseHelper.getReference("offers")).doFinally(pendingResult::finish).subscribe((snapshot) -> {
            onOffersLoaded(offerIds, context, snapshot);
        }, (e) -> onOffersError(e));
    }

    private static void onOffersError(Throwable e) throws Exception {
        Log.e(TAG, "Failed to retrieve offers.");
    }

    /**
     * Builds an offer from each child of the offers node, taking its uid from the child's key
     * rather than from its data, then gathers the offers
     * RetailOfferFilter.offersForGeofenceTrigger returns for each triggered id. Matches are
     * appended per id without removing repeats; notifyNextOffer still posts at most one.
     */
    private void onOffersLoaded(List<String> offerIds, Context context, DataSnapshot snapshot) throws Exception {
        List<RetailOfferCardInfo> offers = new ArrayList<>();
        for (DataSnapshot child : snapshot.getChildren()) {
            Map<String, Object> data = (Map) child.getValue();
            RetailOfferCardInfo offer = RetailOfferCardInfo.fromJson(data);
            offer.uid = child.getKey();
            offers.add(offer);
        }

        List<RetailOfferCardInfo> matchingOffers = new ArrayList<>();
        for (String offerId : offerIds) {
            matchingOffers.addAll(RetailOfferFilter.offersForGeofenceTrigger(offers, offerId));
        }
        if (matchingOffers.isEmpty()) {
            Log.i(TAG, "No offers matched the triggered geofence.");
        } else {
            notifyMatchingOffers(context, matchingOffers);
        }
    }

    private static void onAuthError(final Throwable e) throws Exception {
        Log.e(TAG, "Firebase auth error.", e);
    }

    /**
     * Opens MainActivity with the given tab id as an extra. The tab id doubles as the request
     * code, so the welcome and parking notices get separate pending intents whose extras do not
     * overwrite each other, and FLAG_ONE_SHOT lets each be used once.
     */
    private void showTabNotification(Context context, String title, String message, int tabId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("selected_tab", tabId);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, tabId, intent, PendingIntent.FLAG_IMMUTABLE |
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_location_info")
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.notification_background))
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // Get an instance of the Notification manager
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        // Build the notification and issue it with notification manager.
        mNotificationManager.notify(0, builder.build());
    }
}
