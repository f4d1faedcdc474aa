// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (play-services-measurement, not
// served here): nothing is sent anywhere; the events and the current screen are recorded so the
// tests can read them.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String END_DATE = "end_date";
        public static final String LOCATION = "location";
        public static final String START_DATE = "start_date";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
    }

    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private String currentScreen;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        // Any event name is recorded here, whereas the SDK drops events whose names are invalid or
        // reserved.
        events.add(Pair.create(name, params == null ? null : new Bundle(params)));
    }

    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
    }

    /** Stand-in only (no SDK counterpart): the events logged so far, for the tests. */
    public synchronized List<Pair<String, Bundle>> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    /** Stand-in only (no SDK counterpart): the last screen name set, for the tests. */
    public synchronized String getCurrentScreen() {
        return currentScreen;
    }
}
