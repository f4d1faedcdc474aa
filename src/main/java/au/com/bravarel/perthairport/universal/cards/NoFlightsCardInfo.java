package au.com.bravarel.perthairport.universal.cards;

/**
 * Fieldless card that only reports the kNoFlights type code.
 */
public class NoFlightsCardInfo extends CardInfoBase {

    @Override
    public int getType() {
        return Cards.kNoFlights;
    }
}
