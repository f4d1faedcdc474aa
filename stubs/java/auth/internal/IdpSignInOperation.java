// Stands in for firebase-auth-api's sign-in-with-credential operation (an obfuscated zz* class).
package auth.internal;

import com.google.android.gms.common.api.internal.TaskApiCall;

import app.auth.AuthCredentialConverter;
import app.auth.SignInResponse;
import app.auth.SignInResult;
import app.auth.SignInListener;
import auth.AuthCallbackMarker;
import auth.AuthCredential;
import authapi.IdpCredentialRequest;

final class IdpSignInOperation extends BaseAuthOperation<AuthCallbackMarker, SignInListener> {
    private final IdpCredentialRequest request;

    IdpSignInOperation(AuthCredential credential, String tenantId) {
        super(2);
        this.request = AuthCredentialConverter.toIdpRequest(credential, tenantId);
    }

    @Override public String operationName() {
        return "signInWithCredential";
    }

    @Override public TaskApiCall<RemoteAuthContext, AuthCallbackMarker> buildTask() {
        return TaskApiCall.<RemoteAuthContext, AuthCallbackMarker>builder()
                .run((remoteContext, completionSource) -> {
                    resultCallback = new CompletionCallback<>(this, completionSource);
                    remoteContext.getService().signInWithIdpCredential(request, callbacks);
                })
                .build();
    }

    @Override public void onExecute() {
        SignInResponse response = AuthApiClient.buildFirebaseUser(app, accountInfo);
        resultListener.onSignIn(tokenResponse, response);
        setResult(new SignInResult(response));
    }
}
