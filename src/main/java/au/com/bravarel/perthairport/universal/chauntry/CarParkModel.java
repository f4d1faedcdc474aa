/*
 * Serializable set of string fields for a car park option: name, codes, two bullet points, price
 * and savings as text.
 */
package au.com.bravarel.perthairport.universal.chauntry;

import java.io.Serializable;

public class CarParkModel implements Serializable {
    public String name;
    public String carParkCode;
    public String productCode;

    public String bulletPointOne;
    public String bulletPointTwo;
    public String price;
    public String savings;
}
