/*
 * Reads airline and airport reference data from a SQLite database bundled as an app asset and
 * serves it through Observables. The constructor opens the database once. Each search builds
 * either an exact IATA query or a full-text prefix query, turns the cursor rows into model
 * objects, and emits the whole list followed by completion. Queries lock on the shared database
 * object, so overlapping subscriptions run one at a time. getAirlineByIataCode wraps the airline
 * search in a blocking lookup that returns the first match or null.
 */
package au.com.bravarel.perthairport.client;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.bravarel.helpers.universal.Location;
import au.com.bravarel.perthairport.universal.AirlineModel;
import au.com.bravarel.perthairport.universal.AirportModel;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

public class StaticDataClient {

    /**
     * Opened in the constructor and kept for the client's lifetime; it also serves as the lock for
     * every query.
     */
    private final SQLiteDatabase database;

    public StaticDataClient(Context context) {
        StaticDataOpenHelper openHelper = new StaticDataOpenHelper(context);
        // Opening may first copy the asset database, so this does disk work on the constructing
        // thread.
        this.database = openHelper.getReadableDatabase();
    }

    /**
     * SQLiteAssetHelper supplies the database file from the app's assets instead of creating
     * tables itself.
     */
    private static class StaticDataOpenHelper extends SQLiteAssetHelper {

        public StaticDataOpenHelper(Context context) {
            // Database version 2; setForcedUpgrade makes the asset copy replace an older installed
            // copy, so no upgrade scripts are needed.
            super(context, "staticdata.db", null, 2);
            setForcedUpgrade();
        }
    }

    /**
     * Runs inside Observable.create on the subscribing thread. In exact mode it compares the iata
     * column; otherwise it matches the airlinesearch full-text table and uses the returned ids to
     * select airline rows. The list is emitted after the lock is released, so a slow subscriber
     * does not hold the database.
     */
    private void queryAirlines(boolean exactMatch, String query, ObservableEmitter<List<AirlineModel>> callback) throws Exception {
        final List<AirlineModel> airlines;
        synchronized (database) {
            final String sql;
            final String[] args;
            if (exactMatch) {
                sql = "SELECT * FROM airlines WHERE iata = ?";
                // String.valueOf turns a null query into the text "null" rather than a null
                // argument.
                args = new String[] { String.valueOf(query) };
            }
            else {
                sql = "SELECT * FROM airlines WHERE rowid in "
                    + "(SELECT id FROM airlinesearch WHERE content MATCH ?)";
                // The trailing * makes this a prefix match: "air" becomes "air*", which matches
                // any indexed term starting with air.
                args = new String[] { query + "*" };
            }
            final Cursor cursor = database.rawQuery(sql, args);
            airlines = new ArrayList<>();
            // moveToFirst returns false for an empty result, so the list stays empty and that
            // empty list is still emitted.
            if (cursor.moveToFirst()) {
                do {
                    final AirlineModel airlineModel = new AirlineModel();
                    // Columns are looked up by name, so the column order of SELECT * does not
                    // matter.
                    airlineModel.iataCode = cursor.getString(cursor.getColumnIndex("iata"));
                    airlineModel.icaoCode = cursor.getString(cursor.getColumnIndex("icao"));
                    airlineModel.name = cursor.getString(cursor.getColumnIndex("name"));
                    airlines.add(airlineModel);
                } while (cursor.moveToNext());
            }
            // The cursor is closed inside the lock, before the list is emitted.
            cursor.close();
        }
        callback.onNext(airlines);
        callback.onComplete();
    }

    public Observable<List<AirlineModel>> searchAirlines(String query, boolean exactMatch) {
        return Observable.create((callback) -> queryAirlines(exactMatch, query, callback));
    }

    /**
     * Follows the same flow as queryAirlines, against the airports and airportsearch tables, and
     * fills more fields per row.
     */
    private void queryAirports(boolean exactMatch, String query, ObservableEmitter<List<AirportModel>> callback) throws Exception {
        final List<AirportModel> airports;
        synchronized (database) {
            final String sql;
            final String[] args;
            if (exactMatch) {
                sql = "SELECT * FROM airports WHERE iata = ?";
                args = new String[] { String.valueOf(query) };
            }
            else {
                sql = "SELECT * FROM airports WHERE rowid in "
                    + "(SELECT id FROM airportsearch WHERE content MATCH ?)";
                args = new String[] { query + "*" };
            }
            final Cursor cursor = database.rawQuery(sql, args);
            airports = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    final AirportModel airportModel = new AirportModel();
                    airportModel.iataCode = cursor.getString(cursor.getColumnIndex("iata"));
                    airportModel.icaoCode = cursor.getString(cursor.getColumnIndex("icao"));
                    airportModel.city = cursor.getString(cursor.getColumnIndex("city"));
                    airportModel.cityCode = cursor.getString(cursor.getColumnIndex("cityCode"));
                    airportModel.countryCode = cursor.getString(cursor.getColumnIndex("countryCode"));
                    airportModel.countryName = cursor.getString(cursor.getColumnIndex("countryName"));
                    airportModel.name = cursor.getString(cursor.getColumnIndex("name"));
                    airportModel.regionName = cursor.getString(cursor.getColumnIndex("regionName"));
                    airportModel.timezoneName = cursor.getString(cursor.getColumnIndex("timezoneName"));
                    // utcOffset is read as a float, so fractional values such as 5.5 keep their
                    // fraction.
                    airportModel.utcOffset = cursor.getFloat(cursor.getColumnIndex("utcOffset"));
                    // Each airport gets its own Location built from the latitude and longitude
                    // columns.
                    airportModel.location = new Location();
                    airportModel.location.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    airportModel.location.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    airports.add(airportModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        callback.onNext(airports);
        callback.onComplete();
    }

    /**
     * Search for airports by partial name.
     */
    public Observable<List<AirportModel>> searchAirports(String query) {
        return searchAirportsByMode(query, false);
    }

    /**
     * Search for airports by IATA code or partial name.
     */
    public Observable<List<AirportModel>> searchAirportsByMode(String query, boolean exactMatch) {
        // Nothing runs until subscription, and each subscription runs the query again.
        return Observable.create((callback) -> queryAirports(exactMatch, query, callback));
    }

    /**
     * Keeps only the first row of an exact IATA search; with no rows the holder stays null.
     */
    private static void storeFirstAirline(AirlineModel[] holder, List<AirlineModel> airlines) throws Exception {
        if (!airlines.isEmpty()) {
            holder[0] = airlines.get(0);
        }
    }

    /**
     * The error is logged and swallowed, so the caller sees a null airline.
     */
    private static void logAirlineError(String code, Throwable err) throws Exception {
        Log.e("DbClient", "Error querying for airline: " + code, err);
    }

    /**
     * Return the airline corresponding to the IATA code.
     */
    public AirlineModel getAirlineByIataCode(String iataCode) {
        // A one-slot array lets the subscribe lambda store a result that this method then returns.
        final AirlineModel[] airlineHolder = new AirlineModel[1];
        // iataCode must be non-null, because equals is called on it. These two codes get a fixed
        // model with only the code and name set, without touching the database.
        if (iataCode.equals("HT")) {
            AirlineModel airline = new AirlineModel();
            airlineHolder[0] = airline;
            airline.iataCode = iataCode;
            airline.name = "Aerlink";
        }
        else if (iataCode.equals("GA")) {
            AirlineModel airline = new AirlineModel();
            airlineHolder[0] = airline;
            airline.iataCode = iataCode;
            airline.name = "Garuda Indonesia";
        }
        else {
            // The Observable emits during subscribe on this thread, so the holder is filled, or
            // left null, before the return below. The database query therefore runs on the calling
            // thread.
            searchAirlines(iataCode, true)
                    .subscribe((airlines) -> storeFirstAirline(airlineHolder, airlines),
                            (err) -> logAirlineError(iataCode, err));
        }
        return airlineHolder[0];
    }
}
