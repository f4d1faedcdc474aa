package auth.internal;

import app.auth.f0_2;
import app.auth.s_2;

/**
 * Links an email credential to the current user.
 */
final class LinkEmailOperation extends BaseAuthOperation<i7.d_2, s_2> {
    private final i7.e_2 credential;

    public LinkEmailOperation(i7.e_2 credential) {
        super(2);
        this.credential = a5.q_2.l(credential, "credential cannot be null");
    }

    @Override
    public final String operationName() {
        return "linkEmailAuthCredential";
    }

    @Override
    public final com.google.android.gms.common.api.internal.f_2<RemoteAuthContext, i7.d_2> buildTask() {
        return com.google.android.gms.common.api.internal.f_2.a().c(false).d((this.useLegacyApi || this.skipFeatureCheck) ? null : new x4.d_2[]{o5.f1_2.b}).b((remoteContext, completionSource) -> {
            this.resultCallback = new CompletionCallback<>(this, completionSource);
            // The request is built inside the task because it needs the current user through k0.
            o5.c1_2 request = new o5.c1_2(this.credential.k0(this.user));
            if (useLegacyApi) {
                remoteContext.getService()
                        .linkWithEmailLink(request.h0(), this.callbacks);
            } else {
                remoteContext.getService()
                        .reauthenticateWithEmailLink(request, this.callbacks);
            }
        }).a();
    }

    /**
     * Builds the user, notifies the listener, then completes the task.
     */
    @Override
    public final void onExecute() {
        f0_2 response = AuthApiClient.buildFirebaseUser(this.app, this.accountInfo);
        resultListener.a(this.tokenResponse, response);
        setResult(new l7.z_2(response));
    }
}
