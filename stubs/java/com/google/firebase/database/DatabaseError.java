// Stand-in for com.google.firebase.database.DatabaseError (firebase-database, not served here).
// The in-memory database has no rules and no network, so nothing cancels a listener; the class is
// here for the listeners' onCancelled signature.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
