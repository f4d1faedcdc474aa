// Stands in for firebase-auth-api's email-and-password sign-in operation (an obfuscated zz*
// class).
package auth.internal;

import com.google.android.gms.common.api.internal.TaskApiCall;

import app.auth.SignInResponse;
import app.auth.SignInResult;
import app.auth.SignInListener;
import auth.AuthCallbackMarker;

final class PasswordSignInOperation extends BaseAuthOperation<AuthCallbackMarker, SignInListener> {
    private final String email;
    private final String password;

    PasswordSignInOperation(String email, String password) {
        super(2);
        this.email = email;
        this.password = password;
    }

    @Override public String operationName() {
        return "signInWithEmailAndPassword";
    }

    @Override public TaskApiCall<RemoteAuthContext, AuthCallbackMarker> buildTask() {
        return TaskApiCall.<RemoteAuthContext, AuthCallbackMarker>builder()
                .run((remoteContext, completionSource) -> {
                    resultCallback = new CompletionCallback<>(this, completionSource);
                    remoteContext.getService().signInWithEmailPassword(email, password, callbacks);
                })
                .build();
    }

    @Override public void onExecute() {
        SignInResponse response = AuthApiClient.buildFirebaseUser(app, accountInfo);
        resultListener.onSignIn(tokenResponse, response);
        setResult(new SignInResult(response));
    }
}
