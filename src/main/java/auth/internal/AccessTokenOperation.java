package auth.internal;

import android.text.TextUtils;

import app.auth.s_2;

/**
 * Access-token fetch; super(1) differs from the 2 used by the write operations.
 */
final class AccessTokenOperation
        extends BaseAuthOperation<i7.t_2, s_2> {
  private final o5.n0_2 request;

  public AccessTokenOperation(String regreshToken) {
    super(1);
    // The refresh token must not be null.
    a5.q_2.h(regreshToken, "refresh token cannot be null");
    this.request = new o5.n0_2(regreshToken);
  }

  @Override public final String operationName() {
    return "getAccessToken";
  }

  @Override public final com.google.android.gms.common.api.internal.f_2<RemoteAuthContext, i7.t_2> buildTask() {
    return com.google.android.gms.common.api.internal.f_2.a()
             .c(false)
             .d((useLegacyApi || skipFeatureCheck) ? null : new x4.d_2[] {o5.f1_2.b})
             .b((remoteContext, completionSource) -> {
               resultCallback = new CompletionCallback<>(this, completionSource);
               if (useLegacyApi) {
                 remoteContext.getService().fetchProvidersForEmail(request.h0(), callbacks);
               } else {
                 remoteContext.getService().signUpAnonymously(request, callbacks);
               }
             })
             .a();
  }

  /**
   * Mutates tokenResponse before it reaches the listener, so the listener always sees a token.
   */
  @Override public final void onExecute() {
    // Fall back to the refresh token sent with the request when the response has none.
    if (TextUtils.isEmpty(tokenResponse.k0())) {
      tokenResponse.h0(request.h0());
    }
    resultListener.a(tokenResponse, user);
    // The result is built from the token response alone, not from a user.
    setResult(l7.i_2.a(tokenResponse.l0()));
  }
}
