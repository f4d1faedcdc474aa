// Stands in for firebase-auth's credential-to-request converter (com.google.firebase.auth.internal,
// an obfuscated zz* class): hands each credential type to its own toAssertionRequest.
package app.auth;

import auth.AuthCredential;
import auth.FacebookCredential;
import auth.IdpCredential;
import auth.PlayGamesCredential;
import auth.TwitterCredential;
import authapi.IdpCredentialRequest;

public final class AuthCredentialConverter {

    public static IdpCredentialRequest toIdpRequest(AuthCredential credential, String tenantId) {
        if (credential instanceof FacebookCredential) {
            return FacebookCredential.toAssertionRequest((FacebookCredential) credential, tenantId);
        }
        if (credential instanceof TwitterCredential) {
            return TwitterCredential.toAssertionRequest((TwitterCredential) credential, tenantId);
        }
        if (credential instanceof PlayGamesCredential) {
            return PlayGamesCredential.toAssertionRequest((PlayGamesCredential) credential, tenantId);
        }
        if (credential instanceof IdpCredential) {
            return IdpCredential.toAssertionRequest((IdpCredential) credential, tenantId);
        }
        throw new IllegalArgumentException("Unsupported credential type.");
    }
}
