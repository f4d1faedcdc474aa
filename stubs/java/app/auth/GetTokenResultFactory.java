// Stands in for firebase-auth's GetTokenResult factory (com.google.firebase.auth.internal, an
// obfuscated zz* class with no public name).
package app.auth;

import auth.GetTokenResult;

public final class GetTokenResultFactory {

    public static GetTokenResult create(String token) {
        return new GetTokenResult(token);
    }
}
