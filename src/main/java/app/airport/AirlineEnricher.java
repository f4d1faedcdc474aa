package app.airport;

import au.com.bravarel.perthairport.App;
import au.com.bravarel.perthairport.universal.AirlineModel;
import au.com.bravarel.perthairport.universal.FlightModel;

/**
 * Fills in the airline name of a flight from the stored airline details.
 */
public class AirlineEnricher {

    /**
     * Modifies the flight in place; does nothing when the flight or its airline is null.
     */
    public static void resolveAirlineName(FlightModel flight) {

        if (flight == null || flight.airline == null) {
            return;
        }

        AirlineModel airline = App.getInstance().getClient().getAirlineByIataCode(flight.airline.iataCode);

        // When no stored airline matches the IATA code, the existing name is kept.
        if (airline != null)
            flight.airline.name = airline.name;
    }

}
