package au.com.bravarel.perthairport;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part of Google Play services: Robolectric's device has no Play services app, and
 * the library's own check looks for one signed with Google's key. This shadow answers the app's
 * check (MainActivity.checkPlayServices) as a device with Play services does. The location
 * service itself stays absent, so GoogleApiClient and geofencing calls fail as on a device whose
 * Play services cannot serve them, which the app only logs. Applied to every test through
 * robolectric.properties.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    /**
     * Only this check is answered. Every other GoogleApiAvailability method keeps the library's
     * behaviour, so SUCCESS here does not make the location service reachable.
     */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
