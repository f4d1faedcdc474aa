// Stands in for the firebase-auth credential with two string fields that PlainCredentialCreator
// rebuilds (the `auth` package is the tree's renamed com.google.firebase.auth).
package auth;

public class PlainCredential {
    private final String email;
    private final String encryptedPassword;

    PlainCredential(String email, String encryptedPassword) {
        this.email = email;
        this.encryptedPassword = encryptedPassword;
    }
}
