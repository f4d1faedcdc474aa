/*
 * Wraps a SignInResponse and derives from its provider data a CredentialInfo exposed as additional
 * user info. It also carries the response's IdP credential. The public constructor does this
 * derivation. The package-private one takes already-built parts, so SignInResultCreator can
 * restore parceled state without recomputing it. writeToParcel writes the three parts as
 * SafeParcel fields 1 to 3.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import auth.AdditionalUserInfo;
import auth.AuthCallbackMarker;
import auth.IdpCredential;
import auth.Response;

import java.util.List;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class SignInResult implements AuthCallbackMarker {

    public static final Parcelable.Creator<SignInResult> CREATOR = new SignInResultCreator();
    private SignInResponse response;
    private CredentialInfo credential;
    private IdpCredential extras;

    public SignInResult(SignInResponse response) {
        // checkNotNull throws on a null response before getProviderData is called.
        this.response = Preconditions.checkNotNull(response);
        List<ProviderEntry> providerData = this.response.getProviderData();
        this.credential = null;

        // the last provider entry with a non-empty payload wins
        for (int i = 0; i < providerData.size(); ++i) {
            // TextUtils.isEmpty is true for null or "". Entries with payloads "a", "", "b" each
            // build a CredentialInfo where the payload is non-empty, and the one from "b" is kept.
            if (!TextUtils.isEmpty(providerData.get(i).getPayload())) {
                this.credential = new CredentialInfo(providerData.get(i).getProviderId(), providerData.get(i).getPayload(), response.isSignedIn());
            }
        }

        // No entry had a payload, so a flag-only credential is used. getAdditionalUserInfo is then
        // never null for objects built here.
        if (credential == null) {
            this.credential = new CredentialInfo(response.isSignedIn());
        }

        extras = response.getIdpCredential();
    }

    /**
     * No null checks; fields missing from a parcel arrive here as null.
     */
    SignInResult(SignInResponse response, CredentialInfo credential, IdpCredential extras) {
        this.response = response;
        this.credential = credential;
        this.extras = extras;
    }

    public final AdditionalUserInfo getAdditionalUserInfo() {
        return credential;
    }

    public final Response getResponse() {
        return response;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        // Ids must match SignInResultCreator's cases. With writeNull false, a null part is skipped
        // rather than written.
        SafeParcelWriter.writeParcelable(parcel, 1, getResponse(), flags, false);
        SafeParcelWriter.writeParcelable(parcel, 2, getAdditionalUserInfo(), flags, false);
        SafeParcelWriter.writeParcelable(parcel, 3, extras, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }

}
