// Stand-in for com.google.firebase.database.core.view.Event (firebase-database, not served here):
// only its EventType, which the app uses to tag child events.
package com.google.firebase.database.core.view;

public class Event {

    public enum EventType {
        CHILD_REMOVED, CHILD_ADDED, CHILD_MOVED, CHILD_CHANGED, VALUE
    }
}
