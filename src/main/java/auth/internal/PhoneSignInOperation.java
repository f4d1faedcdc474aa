/*
 * Signs in with a phone credential, optionally for a tenant. The constructor wraps the credential
 * and tenant in a PhoneReauthRequest, and buildTask sends it to the service by the legacy or
 * current route. onExecute builds the user from the returned account info, notifies the sign-in
 * listener, then completes the task with a SignInResult.
 */
package auth.internal;

import app.auth.SignInListener;

import app.auth.SignInResponse;
import app.auth.SignInResult;
import auth.AuthCallbackMarker;
import auth.PhoneAuthCredential;
import authapi.AuthFeatures;
import authapi.PhoneReauthRequest;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;

final class PhoneSignInOperation extends BaseAuthOperation<AuthCallbackMarker, SignInListener> {
    private final PhoneReauthRequest request;

    public PhoneSignInOperation(PhoneAuthCredential authCredential, String tenantId) {
        super(2);
        // A null credential throws here. tenantId is not checked and goes into the request as
        // given.
        Preconditions.checkNotNull(authCredential);
        request = new PhoneReauthRequest(authCredential, tenantId);
    }

    @Override
    public final String operationName() {
        return "signInWithPhoneNumber";
    }

    @Override
    public final TaskApiCall<RemoteAuthContext, AuthCallbackMarker> buildTask() {
        return TaskApiCall.<RemoteAuthContext, AuthCallbackMarker>builder().setAutoResolveMissingFeatures(false).setFeatures((this.useLegacyApi || this.skipFeatureCheck) ? null : new Feature[]{AuthFeatures.REAUTH_FEATURE}).run((remoteContext, completionSource) -> {
            // A new callback per run ties the service outcome to this run's completion source.
            this.resultCallback = new CompletionCallback<>(this, completionSource);
            // The legacy path sends only request.getCredential(); the other path sends the whole
            // request.
            if (useLegacyApi) {
                remoteContext.getService()
                        .verifyPhoneCredential(request.getCredential(), this.callbacks);
            } else {
                remoteContext.getService()
                        .reauthenticateWithPhone(request, this.callbacks);
            }
        }).build();
    }

    @Override
    public final void onExecute() {
        SignInResponse response = AuthApiClient.buildFirebaseUser(this.app, this.accountInfo);
        resultListener.onSignIn(this.tokenResponse, response);
        setResult(new SignInResult(response));
    }
}
