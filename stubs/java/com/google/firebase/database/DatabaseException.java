// Stand-in for com.google.firebase.database.DatabaseException (firebase-database, not served
// here): thrown where the SDK throws it, e.g. when getValue(Class) cannot convert a value.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
