/*
 * Reauthenticates the current user with an email-link credential and checks that the returned
 * account belongs to that user. buildTask sends either the new reauth request or, on the legacy
 * path, the bare credential through linkWithEmailLink. onExecute compares UIDs before caching and
 * reporting the result.
 */
package auth.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;

import app.auth.AuthOperationResult;
import app.auth.SignInResponse;
import app.auth.SignInResult;

import auth.EmailAuthCredential;

import authapi.AuthFeatures;
import authapi.EmailLinkRequest;

import auth.AuthCallbackMarker;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.Preconditions;

final class ReauthenticateWithEmailLinkCall extends BaseAuthOperation<AuthCallbackMarker, AuthOperationResult> {
  private final EmailLinkRequest request;

  public ReauthenticateWithEmailLinkCall(EmailAuthCredential credential) {
    super(2);
    Preconditions.checkNotNull(credential, "credential cannot be null or empty");
    // The credential is wrapped unchanged, with no flag adjustment and no tenant id, unlike the
    // credential and phone variants.
    this.request = new EmailLinkRequest(credential);
  }

  @Override
  public final String operationName() {
    return "reauthenticateWithEmailLinkWithData";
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
                // The legacy path unwraps the request and sends only the EmailAuthCredential.
                context.getService().linkWithEmailLink(request.getCredential(), callbacks);
              } else {
                context.getService().reauthenticateWithEmailLink(request, callbacks);
              }
            })
        .build();
  }

  @Override
  public final void onExecute() {
    SignInResponse response = AuthApiClient.buildFirebaseUser(app, accountInfo);
    // The case-insensitive UID match decides between success and status 17024.
    if (user.getUid().equalsIgnoreCase(response.getUid())) {
      userCache.put(completionSource, response);
      setResult(new SignInResult(response));
    } else {
      // The reauthenticated account is not the current user.
      fail(new Status(17024));
    }
  }
}
