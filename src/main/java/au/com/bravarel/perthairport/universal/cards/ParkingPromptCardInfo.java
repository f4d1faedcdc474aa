package au.com.bravarel.perthairport.universal.cards;

import java.util.Calendar;

/**
 * Data for the parking prompt card, reporting kParkingPrompt. Savings are kept as separate dollar
 * and cent integers.
 */
public class ParkingPromptCardInfo extends CardInfoBase {

    public String destination;
    public String terminal;
    public int savingsDollars;
    public int savingsCents;
    public Calendar entryDate;
    public Calendar exitDate;

    @Override
    public int getType() {
        return Cards.kParkingPrompt;
    }
}
