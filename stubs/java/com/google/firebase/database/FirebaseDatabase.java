// Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database, not served here).
// Every instance, whatever its URL, reads and writes the one in-memory tree kept by Repo; the start
// command and the tests fill it with seed(), e.g. from stubs/data/firebase-seed.json.
package com.google.firebase.database;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    private FirebaseDatabase() {
    }

    /**
     * No FirebaseApp is needed here, while the SDK throws IllegalStateException when the default
     * app is not initialized.
     */
    public static FirebaseDatabase getInstance() {
        return getInstance("");
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        FirebaseDatabase instance = instances.get(url);
        if (instance == null) {
            instance = new FirebaseDatabase();
            instances.put(url, instance);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** The tree lives in memory only, so there is nothing to persist. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    /**
     * Stand-in only (no SDK counterpart): replaces the whole database with the JSON file's content
     * and drops every listener, as a fresh database would have none.
     */
    public static void seed(File json) throws IOException {
        Repo.seed(json);
    }

    /** Stand-in only (no SDK counterpart): how many listeners are registered now, for the tests. */
    public static int getListenerCount() {
        return Repo.listenerCount();
    }
}
