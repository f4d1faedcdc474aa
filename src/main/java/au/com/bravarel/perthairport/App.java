/*
 * The application object builds process-wide services once in onCreate: a static data client, a
 * flight cache, Maps, Firebase analytics and database, fonts, preferences and the theme. On
 * Android O and later it also registers three notification channels. It then exposes the built
 * objects through getters on the static instance.
 */
package au.com.bravarel.perthairport;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import app.airport.FirebaseHelper;

import au.com.bravarel.perthairport.client.StaticDataClient;
import au.com.bravarel.perthairport.universal.cache.AndroidOpenHelperCreator;
import au.com.bravarel.perthairport.universal.cache.FlightCache;

import build.BuildInfo;

import com.google.android.gms.maps.MapsInitializer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;

import fonts.FontManager;

import support.PreferenceHelper;
import support.ThemeLoader;

public class App extends MultiDexApplication {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static App instance;

    private FirebaseAnalytics analytics;
    private StaticDataClient client;
    private FlightCache flightCache;

    /**
     * An active flag that other code sets through setActive; nothing in this class reads it except
     * isActive.
     */
    private boolean active;

    public static App getInstance() {
        return instance;
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public StaticDataClient getClient() {
        return client;
    }

    public FlightCache getFlightCache() {
        return flightCache;
    }

    public boolean isActive() {
        return active;
    }

    public String getVersionTag() {
        // Joins the fixed version with the build id, for example "1.4.10:" + BuildInfo.id +
        // ":android".
        return String.format("%s:%s:android", "1.4.10", BuildInfo.id);
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before anything else is built, so getInstance returns this object from here on.
        instance = this;

        client = new StaticDataClient(this);
        flightCache = new FlightCache(new AndroidOpenHelperCreator(this));

        MapsInitializer.initialize(this);
        FirebaseApp.initializeApp(this);

        analytics = FirebaseAnalytics.getInstance(this);
        // Firebase only accepts setPersistenceEnabled before the database instance is used for
        // anything else, so this call comes before the getReference call below.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        FirebaseHelper.setDatabaseUrl("https://flightdb.example/");
        // keepSynced keeps the "config" node's local copy refreshed even while nothing is
        // listening to it.
        FirebaseHelper.getReference("config").keepSynced(true);

        FontManager.init(this);
        FontManager.getInstance().setDefaultFont("fonts/Archia-Light");

        PreferenceHelper.init(this);
        ThemeLoader.load(this, "theme.json");

        // Notification channels exist only from API 26, so older devices skip this block entirely.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            final NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Creating a channel whose ID already exists does not add a duplicate, so running
                // this on every launch is harmless. The two flight-related channels use high
                // importance and promotions use the default.
                final NotificationChannel cat0 = new NotificationChannel("channel_location_info", "At the airport", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(cat0);
                final NotificationChannel cat1 = new NotificationChannel("channel_flight_info", "Flight information", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(cat1);
                final NotificationChannel cat2 = new NotificationChannel("channel_promotions", "Promotions", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(cat2);
            }
        }
    }
}
