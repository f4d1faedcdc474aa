/*
 * Date separator card whose id hashes its type code followed by the date's toString text.
 */
package au.com.bravarel.perthairport.universal.cards;

import java.util.Calendar;

public class DateSeparatorCardInfo extends CardInfoBase {

    public Calendar date;

    @Override
    public int getType() {
        return Cards.kDateSeparator;
    }

    @Override
    public int getId() {
        return ( String.valueOf( getType() ) + date ).hashCode();
    }
}
