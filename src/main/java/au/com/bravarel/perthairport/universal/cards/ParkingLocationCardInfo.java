package au.com.bravarel.perthairport.universal.cards;

import au.com.bravarel.helpers.universal.Location;

/**
 * Card carrying a parking Location and reporting the kParkingLocation type code.
 */
public class ParkingLocationCardInfo extends CardInfoBase {

    public Location parkingLocation;

    @Override
    public int getType() {
        return Cards.kParkingLocation;
    }
}
