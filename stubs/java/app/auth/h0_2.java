// Stands in for firebase-auth's DefaultFirebaseUserMetadata (com.google.firebase.auth.internal,
// an obfuscated zz* class): the user's last sign-in and creation times.
package app.auth;

public final class h0_2 {
    private final long lastSignInTimestamp;
    private final long creationTimestamp;

    public h0_2(long lastSignInTimestamp, long creationTimestamp) {
        this.lastSignInTimestamp = lastSignInTimestamp;
        this.creationTimestamp = creationTimestamp;
    }
}
