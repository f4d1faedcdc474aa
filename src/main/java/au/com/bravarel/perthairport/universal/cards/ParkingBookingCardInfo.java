/*
 * Parking booking card data. Its id hashes the type code joined with the booking reference, so
 * cards with the same reference share an id.
 */
package au.com.bravarel.perthairport.universal.cards;

import java.util.Calendar;

public class ParkingBookingCardInfo extends CardInfoBase {

    public String bookingReference;
    public String carParkName;
    public String terminal;
    public String vehicleRegistration;
    public Calendar entryDate;
    public Calendar exitDate;

    @Override
    public int getType() {
        return Cards.kParkingBooking;
    }

    @Override
    public int getId() {
        return ( getType() + bookingReference ).hashCode();
    }
}
