// Stands in for firebase-auth's internal sign-in listener (com.google.firebase.auth.internal, an
// obfuscated zz* class with no public name): told the token response and the user of a sign-in.
package app.auth;

import auth.Response;
import authapi.SignInPayload;

public interface SignInListener {
    void onSignIn(SignInPayload tokenResponse, Response user);
}
