/*
 * Reauthenticates the current user with a phone credential and verifies that the returned account
 * matches that user. The constructor clears the credential's flag and pairs it with the tenant id.
 * buildTask uses either the phone reauth call or, on the legacy path, verifyPhoneCredential.
 * onExecute caches and reports a matching result.
 */
package auth.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;

import app.auth.AuthOperationResult;
import app.auth.SignInResponse;
import app.auth.SignInResult;

import auth.PhoneAuthCredential;

import authapi.AuthFeatures;
import authapi.PhoneReauthRequest;

import auth.AuthCallbackMarker;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.Preconditions;

final class ReauthenticateWithPhoneCall extends BaseAuthOperation<AuthCallbackMarker, AuthOperationResult> {
  private final PhoneReauthRequest request;

  public ReauthenticateWithPhoneCall(PhoneAuthCredential credential, String tenantId) {
    super(2);
    Preconditions.checkNotNull(credential, "credential cannot be null");
    // withFlag(false) produces the credential that is stored in the request; the legacy path sends
    // that same adjusted credential.
    PhoneAuthCredential phoneAuthCredential = credential.withFlag(false);
    this.request = new PhoneReauthRequest(phoneAuthCredential, tenantId);
  }

  @Override
  public final String operationName() {
    return "reauthenticateWithPhoneCredentialWithData";
  }

  @Override
  public final TaskApiCall<RemoteAuthContext, AuthCallbackMarker> buildTask() {
    return TaskApiCall.<RemoteAuthContext, AuthCallbackMarker>builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(!useLegacyApi && !skipFeatureCheck ? new Feature[] {AuthFeatures.REAUTH_FEATURE} : null)
        .run(
            (context, taskSource) -> {
              this.resultCallback = new CompletionCallback<>(this, taskSource);
              if (useLegacyApi) {
                // Only the credential is sent here, so the tenant id is dropped on the legacy
                // path.
                context.getService().verifyPhoneCredential(request.getCredential(), callbacks);
              } else {
                context.getService().reauthenticateWithPhone(request, callbacks);
              }
            })
        .build();
  }

  @Override
  public final void onExecute() {
    SignInResponse response = AuthApiClient.buildFirebaseUser(app, accountInfo);
    // Only a case-insensitive UID match is cached and reported; any other account fails.
    if (user.getUid().equalsIgnoreCase(response.getUid())) {
      userCache.put(completionSource, response);
      setResult(new SignInResult(response));
    } else {
      // The reauthenticated account is not the current user.
      fail(new Status(17024));
    }
  }
}
