package au.com.bravarel.perthairport.universal.chauntry;

import java.io.Serializable;

/**
 * An upgrade offered for the chosen car park; every field is a raw string from the booking
 * service.
 */
public class UpgradeModel implements Serializable {
    /**
     * Every field is a raw service string and may be null when the response lacks it.
     */
    public String name;

    public String upgradeCode;
    public String carParkCode;
    public String productCode;

    public String bulletPointOne;
    public String bulletPointTwo;

    /**
     * Kept as text; nothing here parses it as a number.
     */
    public String price;
}
