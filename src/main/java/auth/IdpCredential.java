package auth;

import android.os.Parcel;
import android.os.Parcelable;

import o5.d2_2;

/**
 * Generic identity-provider credential; every field may be null, as the constructor checks
 * nothing.
 */
public class IdpCredential extends OAuthCredential {
    public static final Parcelable.Creator<IdpCredential> CREATOR = new OAuthCredentialCreator();
    private final String providerId;
    private final String accessToken;
    private final String idToken;
    private final d2_2 webCredential;
    private final String pendingToken;
    private final String secret;
    private final String nonce;

    IdpCredential(
            String providerId,
            String accessToken,
            String idToken,
            d2_2 webCredential,
            String pendingToken,
            String secret,
            String nonce) {
        this.providerId = providerId;
        this.accessToken = accessToken;
        this.idToken = idToken;
        this.webCredential = webCredential;
        this.pendingToken = pendingToken;
        this.secret = secret;
        this.nonce = nonce;
    }

    public static IdpCredential fromWebCredential(
            d2_2 webCredential
    ) {
        // Only the web credential is required; all other fields stay null.
        a5.q_2.l(webCredential, "Must specify a non-null webSignInCredential");
        return new IdpCredential(null, null, null, webCredential, null, null, null);
    }

    public static d2_2 toAssertionRequest(
            IdpCredential credential,
            String cancellationTokenSource) {
        a5.q_2.k(credential);
        // a stored web credential is returned as is
        d2_2 webCredential = credential.webCredential;
        // A stored web credential wins over every other field, which are then ignored.
        if (webCredential != null) {
            return webCredential;
        }

        // The access token goes first and the secret fifth, so mixing the two slots would swap
        // what is sent.
        return new d2_2(
                credential.getAccessToken(),
                credential.getIdToken(),
                credential.getProviderId(),
                null,
                credential.getSecret(),
                null,
                cancellationTokenSource,
                credential.pendingToken,
                credential.nonce);

    }

    @Override
    public String getProviderId() {
        return this.providerId;
    }

    @Override
    public String getSignInMethod() {
        // Sign-in method is the provider id itself, so both are null when built from a web
        // credential.
        return this.providerId;
    }

    @Override
    public final AuthCredential copy() {
        // Shallow copy: the web credential object is shared, not duplicated.
        return new IdpCredential(this.providerId, this.accessToken, this.idToken, this.webCredential, this.pendingToken, this.secret, this.nonce);
    }

    @Override
    public String getIdToken() {
        return this.idToken;
    }

    @Override
    public String getAccessToken() {
        return this.accessToken;
    }

    @Override
    public String getSecret() {
        return this.secret;
    }

    @Override
    public void writeToParcel(
            Parcel parcel,
            int flags) {
        // Field numbers 1 to 7 here must match the cases in OAuthCredentialCreator.
        int x = b5.c_2.a(parcel);
        b5.c_2.u(parcel, 1, getProviderId(), false);
        b5.c_2.u(parcel, 2, getAccessToken(), false);
        b5.c_2.u(parcel, 3, getIdToken(), false);
        // Flags are passed on so the nested parcelable sees the same write options.
        b5.c_2.s(parcel, 4, this.webCredential, flags, false);
        b5.c_2.u(parcel, 5, this.pendingToken, false);
        b5.c_2.u(parcel, 6, getSecret(), false);
        b5.c_2.u(parcel, 7, this.nonce, false);
        b5.c_2.b(parcel, x);
    }
}
