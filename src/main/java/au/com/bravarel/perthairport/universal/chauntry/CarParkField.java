/*
 * Car park access fields for request records; toString returns the prefixed names
 * CarParkAccessNumber and CarParkAccessCardType.
 */
package au.com.bravarel.perthairport.universal.chauntry;

public enum CarParkField {
    AccessNumber("CarParkAccessNumber"),
    AccessCardType("CarParkAccessCardType");

    private final String mFieldName;

    CarParkField(String fieldName) {
        mFieldName = fieldName;
    }

    @Override
    public String toString() {
        return mFieldName;
    }

}
