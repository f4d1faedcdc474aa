// Stands in for firebase-auth's com.google.firebase.auth.GetTokenResult (the `auth` package is
// the tree's renamed com.google.firebase.auth): an access token.
package auth;

public class GetTokenResult {
    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
