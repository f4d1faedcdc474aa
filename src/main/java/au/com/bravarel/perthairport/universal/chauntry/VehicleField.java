/*
 * Names the vehicle fields of a booking request by their wire names.
 */
package au.com.bravarel.perthairport.universal.chauntry;

/**
 * toString gives the wire names prefixed with "Vehicle".
 */
public enum VehicleField {

    Registration("VehicleRegistration"),
    Make("VehicleMake"),
    Model("VehicleModel"),
    /**
     * The wire name spells Colour, though the constant is Color.
     */
    Color("VehicleColour");

    private final String mFieldName;

    VehicleField(String fieldName) {
        mFieldName = fieldName;
    }

    @Override
    public String toString() {
        return mFieldName;
    }
}
