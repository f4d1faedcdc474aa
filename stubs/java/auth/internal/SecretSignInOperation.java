// Stands in for firebase-auth-api's sign-in operation with a secret, a tenant and a session id
// (an obfuscated zz* class); the secret and the tenant go to the service as a token request.
package auth.internal;

import com.google.android.gms.common.api.internal.TaskApiCall;

import app.auth.SignInResponse;
import app.auth.SignInResult;
import app.auth.SignInListener;
import auth.AuthCallbackMarker;
import authapi.CustomTokenRequest;

final class SecretSignInOperation extends BaseAuthOperation<AuthCallbackMarker, SignInListener> {
    private final CustomTokenRequest request;

    SecretSignInOperation(String secret, String tenantId, String sessionId) {
        super(2);
        this.request = new CustomTokenRequest(secret, tenantId);
    }

    @Override public String operationName() {
        return "signInWithSecret";
    }

    @Override public TaskApiCall<RemoteAuthContext, AuthCallbackMarker> buildTask() {
        return TaskApiCall.<RemoteAuthContext, AuthCallbackMarker>builder()
                .run((remoteContext, completionSource) -> {
                    resultCallback = new CompletionCallback<>(this, completionSource);
                    remoteContext.getService().signInWithCustomToken(request, callbacks);
                })
                .build();
    }

    @Override public void onExecute() {
        SignInResponse response = AuthApiClient.buildFirebaseUser(app, accountInfo);
        resultListener.onSignIn(tokenResponse, response);
        setResult(new SignInResult(response));
    }
}
