/*
 * Links a phone credential to the current user. Both service paths send the user's uid with the
 * credential. The legacy path calls linkPhoneCredential directly, and the other wraps both in an
 * AssertionRequest for verifyAssertion. On success, onExecute builds the user from account info,
 * calls the sign-in listener and completes the task with a SignInResult.
 */
package auth.internal;

import app.auth.SignInListener;

import app.auth.SignInResponse;
import app.auth.SignInResult;
import auth.AuthCallbackMarker;
import auth.PhoneAuthCredential;
import authapi.AssertionRequest;
import authapi.AuthFeatures;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;

final class LinkPhoneOperation extends BaseAuthOperation<AuthCallbackMarker, SignInListener> {

  private final PhoneAuthCredential credential;

  public LinkPhoneOperation(PhoneAuthCredential credential) {
    super(2);
    // A null credential throws with this message. The user is read only inside the task, so
    // withUser must be called before the task runs.
    this.credential = Preconditions.checkNotNull(credential, "credential cannot be null");
  }

  @Override public final String operationName() {
    return "linkPhoneAuthCredential";
  }

  @Override public final TaskApiCall<RemoteAuthContext, AuthCallbackMarker> buildTask() {
    return TaskApiCall.<RemoteAuthContext, AuthCallbackMarker>builder()
            .setAutoResolveMissingFeatures(false)
            .setFeatures((useLegacyApi || skipFeatureCheck) ? null : new Feature[] {AuthFeatures.REAUTH_FEATURE})
            .run((remoteContext, completionSource) -> {
              resultCallback = new CompletionCallback<>(this, completionSource);
              if (useLegacyApi) {
                remoteContext.getService().linkPhoneCredential(user.getUid(), credential, callbacks);
              } else {
                remoteContext.getService().verifyAssertion(new AssertionRequest(user.getUid(), credential), callbacks);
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
