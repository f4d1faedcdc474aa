/*
 * Maps one row of the cached_flights table, which holds a flight's JSON under its firebaseKey
 * primary key alongside SQLite's rowid. The static fields build the table and its properties, and
 * the static block wires them into PROPERTIES and the row-id slot. Instances are filled from a
 * cursor or a map, then read and written through typed getters and chaining setters.
 */
package au.com.bravarel.perthairport.universal.cache;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;

import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

import java.util.Map;

public class CachedFlight extends TableModel {

   // Filled in the static block once the properties exist.
   public static final Property<?>[] PROPERTIES = new Property<?>[3];

   /**
    * The array is passed here before its entries are set; the static block below fills it in
    * place.
    */
   public static final Table TABLE = new Table(CachedFlight.class, PROPERTIES, "cached_flights", null);
   public static final TableModelName TABLE_MODEL_NAME = new TableModelName(CachedFlight.class, TABLE.getName());

   public static final Property.LongProperty ROWID = new Property.LongProperty(TABLE_MODEL_NAME, "rowid");
   public static final Property.StringProperty FIREBASE_KEY = new Property.StringProperty(TABLE_MODEL_NAME, "firebaseKey", "PRIMARY KEY");
   public static final Property.StringProperty JSON = new Property.StringProperty(TABLE_MODEL_NAME, "json");

   static {
      // Static initializers run in textual order, so the three properties already exist here; any
      // earlier and they would still be null.
      TABLE.setRowIdProperty(ROWID);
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

   public CachedFlight(Map<String, Object> values, Property<?>... partialProperties) {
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
   public Property.LongProperty getRowIdProperty() {
      return ROWID;
   }

   /**
    * Declared after the static block, so the instance built here is created only once TABLE and
    * PROPERTIES are populated.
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
