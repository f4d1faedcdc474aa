package auth.internal;

import app.auth.f0_2;
import app.auth.s_2;

/**
 * Email-credential operation; super(2) is the same code used by the other write operations here.
 */
final class SendSignInLinkOperation
        extends BaseAuthOperation<i7.d_2, s_2> {
  private final o5.c1_2 request;

  public SendSignInLinkOperation(i7.e_2 emailCredential) {
    super(2);
    a5.q_2.l(emailCredential, "credential cannot be null");
    this.request = new o5.c1_2(emailCredential);
  }

  @Override public final String operationName() {
    return "sendSignInLinkToEmail";
  }

  @Override public final com.google.android.gms.common.api.internal.f_2<RemoteAuthContext, i7.d_2> buildTask() {
    // The feature requirement is dropped when the legacy path or skipFeatureCheck is set, so no
    // feature check applies then.
    return com.google.android.gms.common.api.internal.f_2.a()
             .c(false)
             .d((useLegacyApi || skipFeatureCheck) ? null : new x4.d_2[] {o5.f1_2.b})
             .b((remoteContext, completionSource) -> {
               // The callback must be set before the service call, since the reply completes
               // through it.
               resultCallback = new CompletionCallback<>(this, completionSource);
               if (useLegacyApi) {
                 remoteContext.getService().linkWithEmailLink(request.h0(), callbacks);
               } else {
                 remoteContext.getService().reauthenticateWithEmailLink(request, callbacks);
               }
             })
             .a();
  }

  /**
   * Builds the user from accountInfo, hands it with the token to the listener, then completes the
   * task.
   */
  @Override public final void onExecute() {
    f0_2 response = AuthApiClient.buildFirebaseUser(app, accountInfo);
    resultListener.a(tokenResponse, response);
    setResult(new l7.z_2(response));
  }
}
