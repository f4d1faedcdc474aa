// Stands in for firebase-auth's GetTokenResult factory (com.google.firebase.auth.internal, an
// obfuscated zz* class with no public name).
package l7;

import auth.GetTokenResult;

public final class i_2 {

    public static GetTokenResult a(String token) {
        return new GetTokenResult(token);
    }
}
