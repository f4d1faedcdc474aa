// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served here): only the
// members the copied auth internals call (CompletionCallback: getInstance(FirebaseApp)); one
// instance, whatever the app.
package com.google.firebase.auth;

import com.google.firebase.FirebaseApp;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        return getInstance();
    }
}
