package au.com.bravarel.perthairport.universal.cache;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;

import ha.q_2;
import ha.y_2;
import ha.z_2;

import java.util.Map;

/**
 * Row model for one cached flight: the Firebase key plus the flight encoded as JSON text.
 */
public class CachedFlight extends TableModel {

   // Filled in the static block once the properties exist.
   public static final q_2<?>[] PROPERTIES = new q_2<?>[3];

   /**
    * The table is built over the PROPERTIES array before its slots are filled, so the static block
    * below must run before the table is used.
    */
   public static final y_2 TABLE = new y_2(CachedFlight.class, PROPERTIES, "cached_flights", null);
   public static final z_2 TABLE_MODEL_NAME = new z_2(CachedFlight.class, TABLE.m());

   public static final q_2.b_2 ROWID = new q_2.b_2(TABLE_MODEL_NAME, "rowid");
   /**
    * The Firebase key is the primary key, which lets a REPLACE conflict overwrite the earlier row
    * for the same flight.
    */
   public static final q_2.e_2 FIREBASE_KEY = new q_2.e_2(TABLE_MODEL_NAME, "firebaseKey", "PRIMARY KEY");
   public static final q_2.e_2 JSON = new q_2.e_2(TABLE_MODEL_NAME, "json");

   static {
      // The rowid property is registered with the table so it is used as the row identifier.
      TABLE.w(ROWID);
      PROPERTIES[0] = ROWID;
      PROPERTIES[1] = FIREBASE_KEY;
      PROPERTIES[2] = JSON;
   }

   public CachedFlight() {
      super();
   }

   public CachedFlight(SquidCursor<CachedFlight> cursor) {
      this();
      readPropertiesFromCursor(cursor);
   }

   public CachedFlight(Map<String, Object> values) {
      this(values, PROPERTIES);
   }

   public CachedFlight(Map<String, Object> values, q_2<?>... partialProperties) {
      this();
      readPropertiesFromMap(values, partialProperties);
   }

   @Override
   public CachedFlight clone() {
      return (CachedFlight)super.clone();
   }

   @Override
   public ValuesStorage getDefaultValues() {
      return defaultValues;
   }

   public String getFirebaseKey() {
      return get(FIREBASE_KEY);
   }

   public String getJson() {
      return get(JSON);
   }

   @Override
   public long getRowId() {
      return super.getRowId();
   }

   @Override
   public q_2.b_2 getRowIdProperty() {
      return ROWID;
   }

   /**
    * Declared after the other statics so the property fields already exist when this instance is
    * built during class initialisation.
    */
   protected static final ValuesStorage defaultValues = new CachedFlight().newValuesStorage();

   public CachedFlight setFirebaseKey(String firebaseKey) {
      set(FIREBASE_KEY, firebaseKey);
      return this;
   }

   public CachedFlight setJson(String json) {
      set(JSON, json);
      return this;
   }

   @Override
   public CachedFlight setRowId(long rowId) {
      super.setRowId(rowId);
      return this;
   }

}
