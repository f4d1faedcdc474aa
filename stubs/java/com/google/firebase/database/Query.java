// Stand-in for com.google.firebase.database.Query (firebase-database, not served here): the
// listener calls the app makes on a location. Events are raised by Repo on the main looper.
package com.google.firebase.database;

import java.util.List;

public class Query {

    final List<String> path;

    Query(List<String> path) {
        this.path = path;
    }

    /**
     * A null listener is accepted here; the SDK throws NullPointerException for it.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.add(new Repo.Registration(getRef(), listener, null, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Repo.add(new Repo.Registration(getRef(), listener, null, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Repo.add(new Repo.Registration(getRef(), null, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Repo.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Repo.remove(this, listener);
    }

    /** Everything is kept in memory here, so there is nothing to keep synced. */
    public void keepSynced(boolean keepSynced) {
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }
}
