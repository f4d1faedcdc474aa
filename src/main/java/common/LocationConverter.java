package common;

import au.com.bravarel.helpers.universal.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Turns the app's stored locations into map coordinates.
 */
public class LocationConverter {

    /**
     * A null location gives a null LatLng instead of throwing.
     */
    public static LatLng toLatLng(Location location) {
        return location == null ? null : new LatLng(location.latitude, location.longitude);
    }
}
