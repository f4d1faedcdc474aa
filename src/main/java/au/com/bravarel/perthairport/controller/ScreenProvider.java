/*
 * Declares one accessor per screen, each returning the listener type defined by that screen's
 * fragment, so an implementer supplies the callbacks for the terms, more, flight, parking and
 * location permission screens.
 */
package au.com.bravarel.perthairport.controller;

public interface ScreenProvider {
    TermsAndConditionsFragment.Listener termsScreen();
    MoreFragment.MoreListener moreScreen();
    FlightSearchFragment.Listener flightSearchScreen();
    FlightDeckFragment.FlightDeckListener flightDeckScreen();
    FlightDetailsFragment.Listener flightDetailsScreen();
    ParkingFragment.Listener parkingScreen();
    FlightStatusFragment.FlightStatusListener flightStatusScreen();
    ParkingLocationFragment.ParkingLocationListener parkingLocationScreen();
    LocationPermissionFragment.LocationPermissionListener locationPermissionScreen();
}
