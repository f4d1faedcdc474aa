/*
 * Reauthenticates the current user with a generic credential, then checks that the returned
 * account is that same user. The constructor converts the credential into an IDP request.
 * buildTask chooses between the new reauth call and the legacy IDP sign-in call. onExecute builds
 * a user from the returned account info and then either caches and publishes it or fails.
 */
package auth.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;

import app.auth.AuthCredentialConverter;
import app.auth.AuthOperationResult;
import app.auth.SignInResponse;
import app.auth.SignInResult;

import auth.AuthCredential;

import authapi.AuthFeatures;
import authapi.IdpCredentialRequest;
import authapi.ReauthCredentialRequest;

import auth.AuthCallbackMarker;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.Preconditions;

final class ReauthenticateWithCredentialCall extends BaseAuthOperation<AuthCallbackMarker, AuthOperationResult> {
  private final ReauthCredentialRequest request;

  public ReauthenticateWithCredentialCall(AuthCredential credential, String tenantId) {
    super(2);
    Preconditions.checkNotNull(credential, "credential cannot be null");
    // withFlag(false) is applied to the converted IDP request before it is wrapped. The legacy
    // path later sends this same inner request through getIdpRequest.
    IdpCredentialRequest request = AuthCredentialConverter.toIdpRequest(credential, tenantId).withFlag(false);
    this.request = new ReauthCredentialRequest(request);
  }

  @Override
  public final String operationName() {
    return "reauthenticateWithCredentialWithData";
  }

  @Override
  public final TaskApiCall<RemoteAuthContext, AuthCallbackMarker> buildTask() {
    // The reauth feature is required only on the new path. When useLegacyApi or skipFeatureCheck
    // is set, no features are requested, and missing features are never auto-resolved.
    return TaskApiCall.<RemoteAuthContext, AuthCallbackMarker>builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(!useLegacyApi && !skipFeatureCheck ? new Feature[] {AuthFeatures.REAUTH_FEATURE} : null)
        .run(
            (context, taskSource) -> {
              // The completion callback is bound to this run's task source before the remote call
              // is issued.
              this.resultCallback = new CompletionCallback<>(this, taskSource);
              if (useLegacyApi) {
                context.getService().signInWithIdpCredential(
                    request.getIdpRequest(), callbacks);
              } else {
                context.getService().reauthenticateWithCredential(request, callbacks);
              }
            })
        .build();
  }

  @Override
  public final void onExecute() {
    SignInResponse response = AuthApiClient.buildFirebaseUser(app, accountInfo);
    // UIDs are compared ignoring case; for example, a current uid "abc" matches a returned "ABC".
    if (user.getUid().equalsIgnoreCase(response.getUid())) {
      // Only a matching account is cached under completionSource and then reported as a
      // SignInResult.
      userCache.put(completionSource, response);
      setResult(new SignInResult(response));
    } else {
      // The reauthenticated account is not the current user.
      fail(new Status(17024));
    }
  }
}
