/*
 * Links or reauthenticates with an email-link credential for the current user. buildTask marks the
 * credential for linking with the operation's user and sends it through the legacy or current
 * service call. Once the service reports success, onExecute builds the user from the returned
 * account info, notifies the sign-in listener and completes the task with a SignInResult.
 */
package auth.internal;

import app.auth.SignInListener;

import app.auth.SignInResponse;
import app.auth.SignInResult;
import auth.AuthCallbackMarker;
import auth.EmailAuthCredential;
import authapi.AuthFeatures;
import authapi.EmailLinkRequest;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;

final class LinkEmailOperation extends BaseAuthOperation<AuthCallbackMarker, SignInListener> {
    private final EmailAuthCredential credential;

    public LinkEmailOperation(EmailAuthCredential credential) {
        super(2);
        // A null credential throws here with the given message.
        this.credential = Preconditions.checkNotNull(credential, "credential cannot be null");
    }

    @Override
    public final String operationName() {
        return "linkEmailAuthCredential";
    }

    @Override
    public final TaskApiCall<RemoteAuthContext, AuthCallbackMarker> buildTask() {
        // The feature list is dropped for the legacy API or when skipFeatureCheck is set;
        // otherwise the call requires REAUTH_FEATURE. Auto-resolve is off, so missing features are
        // not resolved automatically.
        return TaskApiCall.<RemoteAuthContext, AuthCallbackMarker>builder().setAutoResolveMissingFeatures(false).setFeatures((this.useLegacyApi || this.skipFeatureCheck) ? null : new Feature[]{AuthFeatures.REAUTH_FEATURE}).run((remoteContext, completionSource) -> {
            this.resultCallback = new CompletionCallback<>(this, completionSource);
            // The request is built inside the task because markForLinking needs the current user.
            EmailLinkRequest request = new EmailLinkRequest(this.credential.markForLinking(this.user));
            if (useLegacyApi) {
                remoteContext.getService()
                        .linkWithEmailLink(request.getCredential(), this.callbacks);
            } else {
                remoteContext.getService()
                        .reauthenticateWithEmailLink(request, this.callbacks);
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
