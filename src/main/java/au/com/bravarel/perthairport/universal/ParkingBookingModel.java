/*
 * Plain serialisable holder for one parking booking, with public fields and no validation, so any
 * field may be null.
 */
package au.com.bravarel.perthairport.universal;

import java.io.Serializable;
import java.util.Calendar;

public class ParkingBookingModel implements Serializable
{
    public String carParkCode;
    public String carParkName;
    public String barcode;
    public String price;
    public Calendar entryDate;
    public Calendar exitDate;
    public String terminal;
    public String vehicleRegistration;
    public String bookingReference;
}
