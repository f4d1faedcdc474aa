// Stand-in for com.google.firebase.storage.StorageException (firebase-storage, not served here): the
// failure of a storage task, e.g. an object that does not exist.
package com.google.firebase.storage;

/**
 * Carries only a message; Firebase's exception also gives getErrorCode.
 */
public class StorageException extends Exception {

    StorageException(String message) {
        super(message);
    }
}
