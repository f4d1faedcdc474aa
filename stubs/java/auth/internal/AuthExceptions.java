// Stands in for firebase-auth-api's mapping of auth service failures to exceptions (an obfuscated
// zz* class), onto the tree's copies of the FirebaseAuthException classes: ProviderCredential
// (FirebaseAuthException), CredentialBuilder (its user-collision form) and SecondaryCredential
// (its second-factor form).
package auth.internal;

import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;

import auth.AuthCredential;
import auth.CredentialBuilder;
import auth.ProviderCredential;
import auth.Response;
import auth.SecondaryCredential;
import auth.SecondaryProvider;

final class AuthExceptions {

    static FirebaseException forStatus(Status status) {
        return new ProviderCredential(String.valueOf(status.getStatusCode()), status.getStatusMessage());
    }

    static FirebaseException forCredentialStatus(Status status, AuthCredential credential, String email,
            String tenantId) {
        return new CredentialBuilder(String.valueOf(status.getStatusCode()), status.getStatusMessage())
                .setCredential(credential).setSecret(email).setNonce(tenantId);
    }

    /**
     * Ignores its arguments here; firebase-auth builds the resolver from them.
     */
    static FirebaseException forCredential(FirebaseAuth auth, Object failureResponse, Response user) {
        return new SecondaryCredential("second-factor", "A second factor is needed", new SecondaryProvider());
    }
}
