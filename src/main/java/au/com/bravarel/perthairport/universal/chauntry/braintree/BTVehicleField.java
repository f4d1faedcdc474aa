/*
 * Maps the four vehicle fields to their wire keys, which toString returns. Registration is sent as
 * "vehiclelicense" and Color as "vehiclecolour".
 */
package au.com.bravarel.perthairport.universal.chauntry.braintree;

public enum BTVehicleField {

    Registration    ("vehiclelicense"),
    Make            ("vehiclemake"),
    Model           ("vehiclemodel"),
    Color           ("vehiclecolour");

    public String toString() {
        return fieldName;
    }

    private final String fieldName;

    private BTVehicleField(String fn) {
        fieldName = fn;
    }

}
