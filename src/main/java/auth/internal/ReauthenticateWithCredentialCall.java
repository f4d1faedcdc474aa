package auth.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;

import app.auth.AuthCredentialConverter;
import app.auth.AuthOperationResult;
import app.auth.SignInResponse;
import app.auth.SignInResult;

import auth.AuthCredential;
import auth.AuthResult;

import authapi.AuthFeatures;
import authapi.IdpCredentialRequest;
import authapi.ReauthCredentialRequest;

import common.Preconditions;

import feature.Feature;

/**
 * Reauthenticates the current user with a generic credential, and succeeds only if the returned
 * account has the same uid as the current user.
 */
final class ReauthenticateWithCredentialCall extends AuthApiCall<AuthResult, AuthOperationResult> {
  private final ReauthCredentialRequest request;

  public ReauthenticateWithCredentialCall(AuthCredential credential, String tenantId) {
    super(2);
    Preconditions.checkNotNull(credential, "credential cannot be null");
    // The credential is converted to an IDP request with its flag cleared, and then wrapped. The
    // legacy path unwraps and sends that same inner request.
    IdpCredentialRequest request = AuthCredentialConverter.toIdpRequest(credential, tenantId).withFlag(false);
    this.request = new ReauthCredentialRequest(request);
  }

  @Override
  public final String getOperationName() {
    return "reauthenticateWithCredentialWithData";
  }

  @Override
  public final TaskApiCall<RemoteAuthContext, AuthResult> createApiCall() {
    // The reauth feature is required only on the new path. When legacy or noFeatures is set, no
    // features are requested, and missing features are never auto-resolved.
    return TaskApiCall.<RemoteAuthContext, AuthResult>builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(!legacy && !noFeatures ? new Feature[] {AuthFeatures.REAUTH_FEATURE} : null)
        .run(
            (context, taskSource) -> {
              // A fresh completion callback is bound to this attempt's task source before the
              // remote call is made, so the result reaches the right task.
              this.resultCallback = new CompletionCallback<>(this, taskSource);
              if (legacy) {
                context.getService().signInWithIdpCredential(
                    request.getIdpRequest(), callbacks);
              } else {
                context.getService().reauthenticateWithCredential(request, callbacks);
              }
            })
        .build();
  }

  @Override
  public final void run() {
    SignInResponse response = AuthApiClient.buildFirebaseUser(firebaseApp, userPayload);
    // The uid comparison ignores case. When the uids match, the response is cached for this
    // completion source before the result is published.
    if (currentUser.getUid().equalsIgnoreCase(response.getUid())) {
      userCache.put(completionSource, response);
      setResult(new SignInResult(response));
    } else {
      // The reauthenticated account is not the current user.
      fail(new Status(17024));
    }
  }
}
