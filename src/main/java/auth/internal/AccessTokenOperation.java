/*
 * Exchanges a refresh token for an access token through the remote auth service. The constructor
 * wraps the token in a request, and buildTask chooses the legacy or current service call. When the
 * service reports back, onExecute hands the token response and user to the sign-in listener, then
 * completes the task with a GetTokenResult built from the access token.
 */
package auth.internal;

import android.text.TextUtils;

import app.auth.GetTokenResultFactory;
import app.auth.SignInListener;

import auth.GetTokenResult;
import authapi.AnonymousSignUpRequest;
import authapi.AuthFeatures;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;

final class AccessTokenOperation
        extends BaseAuthOperation<GetTokenResult, SignInListener> {
  private final AnonymousSignUpRequest request;

  public AccessTokenOperation(String refreshToken) {
    super(1);
    // A null or empty refresh token fails here, before any request object exists.
    Preconditions.checkNotEmpty(refreshToken, "refresh token cannot be null");
    this.request = new AnonymousSignUpRequest(refreshToken);
  }

  @Override public final String operationName() {
    return "getAccessToken";
  }

  @Override public final TaskApiCall<RemoteAuthContext, GetTokenResult> buildTask() {
    return TaskApiCall.<RemoteAuthContext, GetTokenResult>builder()
             .setAutoResolveMissingFeatures(false)
             .setFeatures((useLegacyApi || skipFeatureCheck) ? null : new Feature[] {AuthFeatures.REAUTH_FEATURE})
             .run((remoteContext, completionSource) -> {
               // A new callback is made on each run, so the completion source of that run receives
               // the result or the mapped failure.
               resultCallback = new CompletionCallback<>(this, completionSource);
               if (useLegacyApi) {
                 remoteContext.getService().fetchProvidersForEmail(request.getRefreshToken(), callbacks);
               } else {
                 remoteContext.getService().signUpAnonymously(request, callbacks);
               }
             })
             .build();
  }

  @Override public final void onExecute() {
    // Fall back to the refresh token sent with the request when the response has none.
    if (TextUtils.isEmpty(tokenResponse.getRefreshToken())) {
      tokenResponse.setRefreshToken(request.getRefreshToken());
    }
    // The listener sees the response, with its refresh token already filled in, before the task
    // result is set.
    resultListener.onSignIn(tokenResponse, user);
    setResult(GetTokenResultFactory.create(tokenResponse.getAccessToken()));
  }
}
