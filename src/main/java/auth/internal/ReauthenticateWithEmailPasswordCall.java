/*
 * Reauthenticates the current user with an email and password and confirms that the returned
 * account is that user. The constructor validates both strings and packs them with the tenant id.
 * buildTask sends either the reauth request or, on the legacy path, a plain email/password
 * sign-in. onExecute accepts only a matching UID.
 */
package auth.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;

import app.auth.AuthOperationResult;
import app.auth.SignInResponse;
import app.auth.SignInResult;

import authapi.AuthFeatures;
import authapi.EmailPasswordReauthRequest;

import auth.AuthCallbackMarker;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.Preconditions;

final class ReauthenticateWithEmailPasswordCall extends BaseAuthOperation<AuthCallbackMarker, AuthOperationResult> {
  private final EmailPasswordReauthRequest request;

  public ReauthenticateWithEmailPasswordCall(String email, String password, String tenantId) {
    super(2);
    // checkNotEmpty rejects both null and empty strings; tenantId is passed through without any
    // check.
    Preconditions.checkNotEmpty(email, "email cannot be null or empty");
    Preconditions.checkNotEmpty(password, "password cannot be null or empty");
    this.request = new EmailPasswordReauthRequest(email, password, tenantId);
  }

  @Override
  public final String operationName() {
    return "reauthenticateWithEmailPasswordWithData";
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
                // The legacy call sends only email and password, so the tenant id reaches the
                // service only on the new path.
                context.getService().signInWithEmailPassword(
                    request.getEmail(), request.getPassword(), callbacks);
              } else {
                context.getService().reauthenticateWithEmailPassword(request, callbacks);
              }
            })
        .build();
  }

  @Override
  public final void onExecute() {
    SignInResponse response = AuthApiClient.buildFirebaseUser(app, accountInfo);
    // For example, a returned uid that differs from the current one in more than letter case fails
    // with status 17024.
    if (user.getUid().equalsIgnoreCase(response.getUid())) {
      userCache.put(completionSource, response);
      setResult(new SignInResult(response));
    } else {
      // The reauthenticated account is not the current user.
      fail(new Status(17024));
    }
  }
}
