package geofencing;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.location.GeofenceStatusCodes;

import au.com.perthairport.perthairport.R;

/**
 * Turns the error codes of the geofencing API into text for the log.
 */
public final class GeofenceErrorMessages {

    /**
     * Not instantiable; only the static lookup is used.
     */
    private GeofenceErrorMessages() {
    }

    /**
     * Returns the text for a GeofenceStatusCodes error code; any other code gives the unknown
     * error text.
     */
    public static String getErrorString(Context context, int errorCode) {
        // Read from the context's resources, so the text follows the device's locale.
        Resources resources = context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return resources.getString(R.string.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return resources.getString(R.string.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return resources.getString(R.string.geofence_too_many_pending_intents);
            // Every other code, success included, lands here, so callers never get null.
            default:
                return resources.getString(R.string.unknown_geofence_error);
        }
    }
}
