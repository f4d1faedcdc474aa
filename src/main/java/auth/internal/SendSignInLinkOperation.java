/*
 * Runs an email-link credential through the service and reports the resulting user. Unlike
 * LinkEmailOperation, the request wraps the credential unchanged, with no markForLinking call and
 * no user. The legacy path sends only the credential to linkWithEmailLink, and the other sends the
 * whole request to reauthenticateWithEmailLink. onExecute then builds the user from account info,
 * notifies the listener and sets a SignInResult.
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

final class SendSignInLinkOperation
        extends BaseAuthOperation<AuthCallbackMarker, SignInListener> {
  private final EmailLinkRequest request;

  public SendSignInLinkOperation(EmailAuthCredential emailCredential) {
    super(2);
    // A null credential throws with this message before the request is built.
    Preconditions.checkNotNull(emailCredential, "credential cannot be null");
    this.request = new EmailLinkRequest(emailCredential);
  }

  @Override public final String operationName() {
    return "sendSignInLinkToEmail";
  }

  @Override public final TaskApiCall<RemoteAuthContext, AuthCallbackMarker> buildTask() {
    return TaskApiCall.<RemoteAuthContext, AuthCallbackMarker>builder()
             .setAutoResolveMissingFeatures(false)
             .setFeatures((useLegacyApi || skipFeatureCheck) ? null : new Feature[] {AuthFeatures.REAUTH_FEATURE})
             .run((remoteContext, completionSource) -> {
               resultCallback = new CompletionCallback<>(this, completionSource);
               if (useLegacyApi) {
                 remoteContext.getService().linkWithEmailLink(request.getCredential(), callbacks);
               } else {
                 remoteContext.getService().reauthenticateWithEmailLink(request, callbacks);
               }
             })
             .build();
  }

  @Override public final void onExecute() {
    SignInResponse response = AuthApiClient.buildFirebaseUser(app, accountInfo);
    resultListener.onSignIn(tokenResponse, response);
    setResult(new SignInResult(response));
  }
}
