/*
 * Builds a map fragment whose camera opens on the Perth Airport location from LocationConstants at
 * a fixed zoom. Each call returns a new SupportMapFragment with these options applied at creation.
 */
package app.airport;

import au.com.bravarel.helpers.universal.Location;
import au.com.bravarel.perthairport.universal.LocationConstants;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.SupportMapFragment;

public final class AirportMapFactory {
    /**
     * The camera starts on kPerthAirport's latitude and longitude, with 17.0 passed to the
     * builder's zoom.
     */
    public static SupportMapFragment createAirportMap() {
        Location airport = LocationConstants.kPerthAirport;
        GoogleMapOptions options = new GoogleMapOptions();
        options.camera(CameraPosition.builder().target(new LatLng(airport.latitude, airport.longitude)).zoom(17.0f).build());
        return SupportMapFragment.newInstance(options);
    }
}
