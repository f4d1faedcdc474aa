package au.com.bravarel.perthairport.universal.cache;

/**
 * Provide a POJO style of CachedFlight.
 */
public class CachedFlightSpec {

   /**
    * The firebase key of the cached flight.
    */
   public String firebaseKey;

   /**
    * The cached flight data in JSON format.
    */
   public String json;

}
