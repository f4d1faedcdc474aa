package common;

import android.content.Context;
import android.content.SharedPreferences;

import support.PreferenceHelper;

/**
 * Decides when the flight cache is purged, so that followed flights are fetched afresh from
 * FlightStats: on the first load, and again once the last purge is an hour old. In between, loads
 * are served from the cache.
 */
public class CachePolicy {

    private static final String kLastPurgeKey = "flight_cache_last_purge";
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long kPurgeInterval = 60 * 60 * 1000;

    /**
     * A true answer counts as the purge, so the next hour of loads is answered false.
     */
    public static boolean shouldPurge(Context context) {
        SharedPreferences prefs = PreferenceHelper.getDefaultPreferences(context);
        long now = System.currentTimeMillis();
        // A missing key reads as 0, so the very first call is an hour past it and purges.
        long lastPurge = prefs.getLong(kLastPurgeKey, 0);
        if (now - lastPurge < kPurgeInterval) {
            return false;
        }
        // apply updates the in-memory value at once and writes to disk later, so a second call
        // straight after answers false.
        prefs.edit().putLong(kLastPurgeKey, now).apply();
        return true;
    }
}
