// Stand-in for com.google.firebase.storage.FirebaseStorage (firebase-storage, not served here): the
// default bucket is a folder of files, stubs/data/storage unless the system property
// firebase.storage.dir names another.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    public static synchronized FirebaseStorage getInstance() {
        // Unlike the SDK, this needs no initialized FirebaseApp.
        if (instance == null) {
            instance = new FirebaseStorage(new File(System.getProperty("firebase.storage.dir", "stubs/data/storage")));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(bucket, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }
}
