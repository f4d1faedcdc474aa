/*
 * Serializable record of string fields for an add-on: name, add-on and product codes, two bullet
 * points and price as text.
 */
package au.com.bravarel.perthairport.universal.chauntry;

import java.io.Serializable;

public class AddOnModel implements Serializable {
    public String name;

    public String addOnCode;
    public String productCode;

    public String bulletPointOne;
    public String bulletPointTwo;

    public String price;
}
