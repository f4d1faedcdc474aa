package auth.internal;

import app.auth.f0_2;
import app.auth.s_2;

/**
 * Links a phone credential to the current user.
 */
final class LinkPhoneOperation extends BaseAuthOperation<i7.d_2, s_2> {

  private final i7.b0_2 credential;

  public LinkPhoneOperation(i7.b0_2 credential) {
    super(2);
    // Fails if credential is null; the same reference is kept.
    this.credential = a5.q_2.l(credential, "credential cannot be null");
  }

  @Override public final String operationName() {
    return "linkPhoneAuthCredential";
  }

  @Override public final com.google.android.gms.common.api.internal.f_2<RemoteAuthContext, i7.d_2> buildTask() {
    return com.google.android.gms.common.api.internal.f_2.a()
            .c(false)
            .d((useLegacyApi || skipFeatureCheck) ? null : new x4.d_2[] {o5.f1_2.b})
            .b((remoteContext, completionSource) -> {
              resultCallback = new CompletionCallback<>(this, completionSource);
              // The legacy path passes the uid and credential separately; the other path wraps
              // them in one request.
              if (useLegacyApi) {
                remoteContext.getService().linkPhoneCredential(user.u0(), credential, callbacks);
              } else {
                remoteContext.getService().verifyAssertion(new o5.t0_2(user.u0(), credential), callbacks);
              }
            })
            .a();
  }

  @Override public final void onExecute() {
    f0_2 response = AuthApiClient.buildFirebaseUser(app, accountInfo);
    resultListener.a(tokenResponse, response);
    setResult(new l7.z_2(response));
  }
}
