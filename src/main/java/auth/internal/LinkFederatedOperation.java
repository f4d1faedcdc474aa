package auth.internal;

import app.auth.f0_2;
import app.auth.s_2;

import o5.d2_2;

/**
 * Links a non-email, non-phone credential to the current user, identified by u0().
 */
final class LinkFederatedOperation extends BaseAuthOperation<i7.d_2, s_2> {
  private final d2_2 credentialHolder;

  public LinkFederatedOperation(i7.c_2 authCredential) {
    super(2);
    a5.q_2.l(authCredential, "credential cannot be null");
    // The credential is converted once, at construction.
    this.credentialHolder = l7.c_2.a(authCredential, null);
  }

  @Override public final String operationName() {
    return "linkFederatedCredential";
  }

  @Override public final com.google.android.gms.common.api.internal.f_2<RemoteAuthContext, i7.d_2> buildTask() {
    return com.google.android.gms.common.api.internal.f_2.a()
             .c(false)
             .d((useLegacyApi || skipFeatureCheck) ? null : new x4.d_2[] {o5.f1_2.b})
             .b((remoteContext, completionSource) -> {
               resultCallback = new CompletionCallback<>(this, completionSource);
               // Both paths send the user's u0() together with the credential holder.
               if (useLegacyApi) {
                 remoteContext.getService().linkIdpCredential(user.u0(), credentialHolder, callbacks);
               } else {
                 AuthService service = remoteContext.getService();
                 String uid = user.u0();
                 d2_2 request = credentialHolder;
                 service.deleteAccount(new o5.r0_2(uid, request), callbacks);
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
