package auth.internal;

import app.auth.f0_2;
import app.auth.s_2;

/**
 * Phone-credential sign-in; the second argument becomes part of the request.
 */
final class PhoneSignInOperation extends BaseAuthOperation<i7.d_2, s_2> {
    private final o5.e1_2 request;

    public PhoneSignInOperation(i7.b0_2 authCredential, String userName) {
        super(2);
        a5.q_2.k(authCredential);
        request = new o5.e1_2(authCredential, userName);
    }

    @Override
    public final String operationName() {
        return "signInWithPhoneNumber";
    }

    @Override
    public final com.google.android.gms.common.api.internal.f_2<RemoteAuthContext, i7.d_2> buildTask() {
        // The feature requirement is left out on the legacy path or when skipFeatureCheck is set.
        return com.google.android.gms.common.api.internal.f_2.a().c(false).d((this.useLegacyApi || this.skipFeatureCheck) ? null : new x4.d_2[]{o5.f1_2.b}).b((remoteContext, completionSource) -> {
            // This is set before the remote call because replies resolve through it.
            this.resultCallback = new CompletionCallback<>(this, completionSource);
            // The legacy path sends only request.h0(); the other path sends the whole request.
            if (useLegacyApi) {
                remoteContext.getService()
                        .verifyPhoneCredential(request.h0(), this.callbacks);
            } else {
                remoteContext.getService()
                        .reauthenticateWithPhone(request, this.callbacks);
            }
        }).a();
    }

    /**
     * The listener is notified before setResult completes the task.
     */
    @Override
    public final void onExecute() {
        f0_2 response = AuthApiClient.buildFirebaseUser(this.app, this.accountInfo);
        resultListener.a(this.tokenResponse, response);
        setResult(new l7.z_2(response));
    }
}
