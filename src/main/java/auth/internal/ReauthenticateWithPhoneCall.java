package auth.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;

import app.auth.AuthOperationResult;
import app.auth.SignInResponse;
import app.auth.SignInResult;

import auth.AuthResult;
import auth.PhoneAuthCredential;

import authapi.AuthFeatures;
import authapi.PhoneReauthRequest;

import common.Preconditions;

import feature.Feature;

/**
 * Reauthenticates with a phone credential. Legacy mode sends only the credential, so the tenant id
 * is dropped on that path.
 */
final class ReauthenticateWithPhoneCall extends AuthApiCall<AuthResult, AuthOperationResult> {
  private final PhoneReauthRequest request;

  public ReauthenticateWithPhoneCall(PhoneAuthCredential credential, String tenantId) {
    super(2);
    Preconditions.checkNotNull(credential, "credential cannot be null");
    // The flag is cleared on the credential before it is stored, so both paths send the same
    // credential.
    PhoneAuthCredential phoneAuthCredential = credential.withFlag(false);
    this.request = new PhoneReauthRequest(phoneAuthCredential, tenantId);
  }

  @Override
  public final String getOperationName() {
    return "reauthenticateWithPhoneCredentialWithData";
  }

  @Override
  public final TaskApiCall<RemoteAuthContext, AuthResult> createApiCall() {
    return TaskApiCall.<RemoteAuthContext, AuthResult>builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(!legacy && !noFeatures ? new Feature[] {AuthFeatures.REAUTH_FEATURE} : null)
        .run(
            (context, taskSource) -> {
              this.resultCallback = new CompletionCallback<>(this, taskSource);
              if (legacy) {
                context.getService().verifyPhoneCredential(request.getCredential(), callbacks);
              } else {
                context.getService().reauthenticateWithPhone(request, callbacks);
              }
            })
        .build();
  }

  @Override
  public final void run() {
    SignInResponse response = AuthApiClient.buildFirebaseUser(firebaseApp, userPayload);
    // A uid mismatch, compared ignoring case, fails with status 17024, and the cache is left
    // untouched.
    if (currentUser.getUid().equalsIgnoreCase(response.getUid())) {
      userCache.put(completionSource, response);
      setResult(new SignInResult(response));
    } else {
      // The reauthenticated account is not the current user.
      fail(new Status(17024));
    }
  }
}
