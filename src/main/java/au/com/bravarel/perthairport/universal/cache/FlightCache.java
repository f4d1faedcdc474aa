package au.com.bravarel.perthairport.universal.cache;

import au.com.bravarel.perthairport.universal.FlightModel;

import com.yahoo.squidb.data.ISQLiteDatabase;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.SquidDatabase;

import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableStatement;

import java.util.ArrayList;
import java.util.List;

import app.util.JsonPathReader;

/**
 * Provide an interface to the flight cache.
 */
public class FlightCache extends SquidDatabase {

   /**
    * The version of the cache.
    */
   private static final int kVersion = 1;

   /**
    * The open helper creator to use when creating the database if required.
    */
   private final OpenHelperCreator mOpenHelperCreator;

   /**
    * Construct the flight cache.
    *
    * @param openHelperCreator The open helper creator to use when creating the database if required.
    */
   public FlightCache(OpenHelperCreator openHelperCreator) {
      super();
      mOpenHelperCreator = openHelperCreator;
   }

   /**
    * Cache a flight and overwrite any existing entry with the same Firebase key.
    *
    * @param flight The flight to cache.
    */
   public void cacheFlight(FlightModel flight) {
      final CachedFlight cachedFlight = new CachedFlight();
      cachedFlight.setFirebaseKey(flight.firebaseStringKey());
      cachedFlight.setJson(JsonPathReader.encode(flight.toCacheJson()));
      // REPLACE keeps one row per Firebase key; caching the same flight again overwrites rather
      // than failing on the primary key.
      persistWithOnConflict(cachedFlight, TableStatement.ConflictAlgorithm.REPLACE);
   }

   @Override
   protected ISQLiteOpenHelper createOpenHelper(String name, SquidDatabase.OpenHelperDelegate config, int version) {
      return mOpenHelperCreator.createOpenHelper(name, config, version);
   }

   /**
    * Get all flights from cache.
    *
    * @return The cached flights if available otherwise an empty list.
    */
   public List<FlightModel> getAllCachedFlights() {
      // Queries every row in the table with no filter.
      final SquidCursor<CachedFlight> cursor = query(CachedFlight.class, Query.select());
      final List<FlightModel> cachedFlights = new ArrayList<>();
      while (cursor.moveToNext()) {
         // A row whose JSON fails to decode is dropped, so one bad row does not lose the rest of
         // the list.
         try {
            // A fresh model per row, so an object already in the list is never touched by a later
            // row.
            final CachedFlight cachedFlight = new CachedFlight();
            cachedFlight.readPropertiesFromCursor(cursor);
            cachedFlights.add(FlightModel.fromCacheJson(JsonPathReader.parseJsonObject(cachedFlight.getJson())));
         } catch (Exception ex) {
            // Entries that cannot be read are skipped.
         }
      }
      cursor.close();
      return cachedFlights;
   }

   /**
    * Get a flight from cache.
    *
    * @param firebaseKey The key to identify the cached flight.
    *
    * @return The cached flight if available otherwise {@code null}.
    */
   public FlightModel getCachedFlight(FlightModel.FirebaseKey firebaseKey) {
      final CachedFlight cachedFlight = fetchByCriterion(CachedFlight.class, CachedFlight.FIREBASE_KEY.eq(firebaseKey));
      // A decode failure here is not caught and passes to the caller, unlike the bulk read.
      return (cachedFlight != null) ? FlightModel.fromCacheJson(JsonPathReader.parseJsonObject(cachedFlight.getJson())) : null;
   }

   @Override
   public String getName() {
      return "flight-cache.db";
   }

   @Override
   protected Table[] getTables() {
      // Only this table is created in the database.
      return new Table[] { CachedFlight.TABLE };
   }

   @Override
   protected int getVersion() {
      return kVersion;
   }

   @Override
   protected boolean onUpgrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
      // No migrations; the upgrade is reported as successful.
      return true;
   }

   /**
    * Purge all flights from cache.
    */
   public void purgeCachedFlights() {
      deleteAll(CachedFlight.class);
   }

   /**
    * Uncache a flight.
    *
    * @param flight The flight to uncache.
    */
   public void uncacheFlight(FlightModel flight) {
      // Looks the row up by key first so the delete can go by row id; a flight not in the cache is
      // ignored.
      final CachedFlight cachedFlight = fetchByCriterion(CachedFlight.class, CachedFlight.FIREBASE_KEY.eq(flight.firebaseStringKey()));
      if (cachedFlight != null) {
         delete(CachedFlight.class, cachedFlight.getRowId());
      }
   }

}
