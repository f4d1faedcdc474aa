package au.com.bravarel.perthairport;

import android.app.Activity;
import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's location service for geofences: Robolectric's device has none, so the library's
 * client cannot reach it. This one answers as the device does: it keeps the geofences the app adds
 * (by request id, with the PendingIntent to send on a transition) and drops those it removes.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {

    /** The geofences registered now, by request id, and the PendingIntent each one fires. */
    public static final Map<String, Geofence> geofences = new LinkedHashMap<>();
    /**
     * Every method here changes both maps together, so pendingIntents always holds the same
     * request ids as geofences.
     */
    public static final Map<String, PendingIntent> pendingIntents = new LinkedHashMap<>();

    @Implementation
    protected static GeofencingClient getGeofencingClient(Activity activity) {
        return new GeofencingClient() {
            @Override
            public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
                // An id already present is overwritten in both maps. LinkedHashMap keeps its first
                // position.
                for (Geofence geofence : request.getGeofences()) {
                    geofences.put(geofence.getRequestId(), geofence);
                    pendingIntents.put(geofence.getRequestId(), pendingIntent);
                }
                // The task is already complete, so no looper pass or thread is needed for it to
                // succeed.
                return Tasks.forResult(null);
            }

            @Override
            public Task<Void> removeGeofences(PendingIntent pendingIntent) {
                // The keys are copied first because removing through the live key set while
                // iterating it would throw ConcurrentModificationException.
                for (String id : new ArrayList<>(pendingIntents.keySet())) {
                    // Matched with equals, not identity, and every id sharing that PendingIntent
                    // is removed.
                    if (pendingIntents.get(id).equals(pendingIntent)) {
                        removeGeofences(List.of(id));
                    }
                }
                return Tasks.forResult(null);
            }

            @Override
            public Task<Void> removeGeofences(List<String> ids) {
                geofences.keySet().removeAll(ids);
                pendingIntents.keySet().removeAll(ids);
                return Tasks.forResult(null);
            }

            @Override
            public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
                return null;
            }
        };
    }

    @Resetter
    public static void reset() {
        // Both maps are cleared together so they keep the same keys.
        geofences.clear();
        pendingIntents.clear();
    }
}
