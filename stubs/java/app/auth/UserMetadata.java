// Stands in for firebase-auth's DefaultFirebaseUserMetadata (com.google.firebase.auth.internal,
// an obfuscated zz* class): the user's last sign-in and creation times.
package app.auth;

public final class UserMetadata {
    private final long lastSignInTimestamp;
    private final long creationTimestamp;

    public UserMetadata(long lastSignInTimestamp, long creationTimestamp) {
        this.lastSignInTimestamp = lastSignInTimestamp;
        this.creationTimestamp = creationTimestamp;
    }
}
