/*
 * Generic identity-provider credential that holds either a set of values (provider id, access and
 * id tokens, pending token, secret, nonce) or a ready-made IdpCredentialRequest. It is built
 * through the package-private constructor, which OAuthCredentialCreator uses, or through
 * fromWebCredential, which leaves every other field null. toAssertionRequest turns it into an
 * IdpCredentialRequest, and writeToParcel writes its seven fields under ids 1 to 7, the same ids
 * OAuthCredentialCreator reads.
 */
package auth;

import android.os.Parcel;
import android.os.Parcelable;

import authapi.IdpCredentialRequest;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class IdpCredential extends OAuthCredential {
    /**
     * Decoding goes through OAuthCredentialCreator, which returns IdpCredential instances.
     */
    public static final Parcelable.Creator<IdpCredential> CREATOR = new OAuthCredentialCreator();
    private final String providerId;
    private final String accessToken;
    private final String idToken;
    private final IdpCredentialRequest webCredential;
    private final String pendingToken;
    private final String secret;
    private final String nonce;

    /**
     * Stores every value without checks, so any of them may be null.
     */
    IdpCredential(
            String providerId,
            String accessToken,
            String idToken,
            IdpCredentialRequest webCredential,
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
            IdpCredentialRequest webCredential
    ) {
        // Null throws with this message; the result has no provider id, so getProviderId and
        // getSignInMethod return null for it.
        Preconditions.checkNotNull(webCredential, "Must specify a non-null webSignInCredential");
        return new IdpCredential(null, null, null, webCredential, null, null, null);
    }

    public static IdpCredentialRequest toAssertionRequest(
            IdpCredential credential,
            String cancellationTokenSource) {
        Preconditions.checkNotNull(credential);
        // a stored web credential is returned as is
        IdpCredentialRequest webCredential = credential.webCredential;
        if (webCredential != null) {
            return webCredential;
        }

        // Without a stored request, values map by position: access token first, id token second,
        // provider id third, secret fifth, the cancellation value seventh, then pending token and
        // nonce. Slots four and six stay null.
        return new IdpCredentialRequest(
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
        // The sign-in method is the provider id itself.
        return this.providerId;
    }

    @Override
    public final AuthCredential copy() {
        // The new instance refers to the same webCredential object.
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
        int x = SafeParcelWriter.beginObjectHeader(parcel);
        // With the last argument false, null values are left out of the parcel, so the reader
        // keeps its null defaults for them.
        SafeParcelWriter.writeString(parcel, 1, getProviderId(), false);
        SafeParcelWriter.writeString(parcel, 2, getAccessToken(), false);
        SafeParcelWriter.writeString(parcel, 3, getIdToken(), false);
        // The nested request is written with its own parcel layout inside field 4, passing the
        // caller's flags on.
        SafeParcelWriter.writeParcelable(parcel, 4, this.webCredential, flags, false);
        SafeParcelWriter.writeString(parcel, 5, this.pendingToken, false);
        SafeParcelWriter.writeString(parcel, 6, getSecret(), false);
        SafeParcelWriter.writeString(parcel, 7, this.nonce, false);
        SafeParcelWriter.finishObjectHeader(parcel, x);
    }
}
