// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth, not served here): the signed-in
// user, known by its uid.
package com.google.firebase.auth;

public abstract class FirebaseUser {

    public abstract String getUid();
}
