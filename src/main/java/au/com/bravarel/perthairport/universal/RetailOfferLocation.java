/*
 * Parses a location's geofence list from a JSON map, keeping each latitude, longitude and radius
 * as a Number so that any numeric JSON type is accepted.
 */
package au.com.bravarel.perthairport.universal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RetailOfferLocation
{
    public static class Geofence
    {
        public Number latitude, longitude, radius;
    }

    public String name;
    public List<Geofence> geofences;


    @SuppressWarnings("unchecked")
    public static RetailOfferLocation fromJson(Map<String, Object> jsonMap)
    {
        if (jsonMap == null)
        {
            return null;
        }

        RetailOfferLocation retailOfferLocation = new RetailOfferLocation();

        // If the geofences key is missing the list stays null, while an empty array gives an empty
        // list; fromJson reads only this key, so name stays unset.
        ArrayList<Map> jsonMaps = (ArrayList<Map>) jsonMap.get("geofences");
        if(jsonMaps != null)
        {
            retailOfferLocation.geofences = new ArrayList<>();
            for (Map<String, Object> value : jsonMaps)
            {
                Geofence geofence = new Geofence();
                geofence.latitude = (Number)value.get("latitude");
                geofence.longitude = (Number)value.get("longitude");
                geofence.radius = (Number)value.get("radius");

                retailOfferLocation.geofences.add(geofence);
            }
        }

        return retailOfferLocation;
    }
}
