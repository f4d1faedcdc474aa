package au.com.bravarel.helpers.universal;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A point in decimal degrees. Public fields and the empty constructor let the database read it
 * back as a plain object; toMap writes the same two keys.
 */
public class Location implements Serializable {

    public double latitude;
    public double longitude;

    /**
     * Needed for reading back as a plain object; both fields start at 0.0.
     */
    public Location() {
    }

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The keys match the field names, so a map written here reads back into the same fields.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        return map;
    }
}
