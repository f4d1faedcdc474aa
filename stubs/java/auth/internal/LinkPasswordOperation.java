// Stands in for firebase-auth-api's operation that links an email and password to the current
// user (an obfuscated zz* class).
package auth.internal;

import com.google.android.gms.common.api.internal.TaskApiCall;

import app.auth.SignInResponse;
import app.auth.SignInResult;
import app.auth.SignInListener;
import auth.AuthCallbackMarker;
import auth.EmailAuthCredential;

final class LinkPasswordOperation extends BaseAuthOperation<AuthCallbackMarker, SignInListener> {
    private final EmailAuthCredential credential;

    LinkPasswordOperation(EmailAuthCredential credential) {
        super(2);
        this.credential = credential;
    }

    @Override public String operationName() {
        return "linkEmailPassword";
    }

    @Override public TaskApiCall<RemoteAuthContext, AuthCallbackMarker> buildTask() {
        return TaskApiCall.<RemoteAuthContext, AuthCallbackMarker>builder()
                .run((remoteContext, completionSource) -> {
                    resultCallback = new CompletionCallback<>(this, completionSource);
                    remoteContext.getService().linkEmailPassword(
                            user.getUid(), credential.getEmail(), credential.getPassword(), callbacks);
                })
                .build();
    }

    @Override public void onExecute() {
        SignInResponse response = AuthApiClient.buildFirebaseUser(app, accountInfo);
        resultListener.onSignIn(tokenResponse, response);
        setResult(new SignInResult(response));
    }
}
