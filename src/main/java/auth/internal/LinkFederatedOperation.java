/*
 * Sends a federated credential link request for the current user and reports the linked user back.
 * The constructor converts the credential once into an IdpCredentialRequest. Each run of the task
 * registers a fresh CompletionCallback and calls either linkIdpCredential or
 * linkFederatedCredential on the service. onExecute then rebuilds the user from account info,
 * tells the sign-in listener and sets a SignInResult.
 */
package auth.internal;

import app.auth.SignInListener;

import app.auth.AuthCredentialConverter;
import app.auth.SignInResponse;
import app.auth.SignInResult;
import auth.AuthCallbackMarker;
import auth.AuthCredential;
import authapi.AuthFeatures;
import authapi.IdpCredentialRequest;
import authapi.LinkFederatedCredentialRequest;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Links a non-email, non-phone credential to the current user, identified by getUid().
 */
final class LinkFederatedOperation extends BaseAuthOperation<AuthCallbackMarker, SignInListener> {
  private final IdpCredentialRequest credentialHolder;

  public LinkFederatedOperation(AuthCredential authCredential) {
    super(2);
    Preconditions.checkNotNull(authCredential, "credential cannot be null");
    // The conversion passes null as its second argument; a null credential has already failed the
    // check above.
    this.credentialHolder = AuthCredentialConverter.toIdpRequest(authCredential, null);
  }

  @Override public final String operationName() {
    return "linkFederatedCredential";
  }

  @Override public final TaskApiCall<RemoteAuthContext, AuthCallbackMarker> buildTask() {
    return TaskApiCall.<RemoteAuthContext, AuthCallbackMarker>builder()
             .setAutoResolveMissingFeatures(false)
             .setFeatures((useLegacyApi || skipFeatureCheck) ? null : new Feature[] {AuthFeatures.REAUTH_FEATURE})
             .run((remoteContext, completionSource) -> {
               resultCallback = new CompletionCallback<>(this, completionSource);
               // Both paths send the user's uid together with the credential holder.
               if (useLegacyApi) {
                 remoteContext.getService().linkIdpCredential(user.getUid(), credentialHolder, callbacks);
               } else {
                 remoteContext.getService().linkFederatedCredential(
                     new LinkFederatedCredentialRequest(user.getUid(), credentialHolder), callbacks);
               }
             })
             .build();
  }

  @Override public final void onExecute() {
    SignInResponse response = AuthApiClient.buildFirebaseUser(app, accountInfo);
    // The listener gets the token response and the new user before the task completes.
    resultListener.onSignIn(tokenResponse, response);
    setResult(new SignInResult(response));
  }
}
