package au.com.bravarel.perthairport.universal.cards;

import au.com.bravarel.perthairport.universal.FlightModel;

/**
 * Card data wrapping one FlightModel, reporting the kFlight type code.
 */
public class FlightCardInfo extends CardInfoBase {

    public FlightModel flight;

    @Override
    public int getType() {
        return Cards.kFlight;
    }
}
