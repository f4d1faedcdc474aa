// Stands in for the firebase-auth credential with one token that TokenCredentialCreator rebuilds
// (the `auth` package is the tree's renamed com.google.firebase.auth).
package auth;

public class TokenCredential {
    private final String idToken;

    TokenCredential(String idToken) {
        this.idToken = idToken;
    }
}
