/*
 * Holds a sign-in's provider id, raw payload and signed-in flag, and exposes them as additional
 * user info. It writes them to a Parcel as SafeParcel fields 1 to 3. Claims come from ClaimsParser
 * at construction and are never parceled, so a reader rebuilds them from the payload.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import auth.AdditionalUserInfo;

import java.util.Map;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class CredentialInfo implements AdditionalUserInfo{
    public static final Parcelable.Creator<CredentialInfo> CREATOR = new CredentialInfoCreator();
    private final String providerId;
    private final String payload;
    private boolean signedIn;
    /**
     * Null for the flag-only constructor.
     */
    private Map<String, Object> claims;

    public CredentialInfo(String providerId, String payload, boolean signedIn) {
        // checkNotEmpty rejects null and empty strings, so this constructor never yields a null id
        // or payload.
        Preconditions.checkNotEmpty(providerId);
        Preconditions.checkNotEmpty(payload);
        this.providerId = providerId;
        this.payload = payload;
        this.claims = ClaimsParser.parseClaims(payload);
        this.signedIn = signedIn;
    }

    public CredentialInfo(boolean signedIn) {
        this.signedIn = signedIn;
        this.payload = null;
        this.providerId = null;
        this.claims = null;
    }

    public final String getProviderId() { return providerId; }

    public final boolean getSignedIn() {
        return signedIn;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The returned header position lets finishObjectHeader fill in the object's length. Field
        // ids must match CredentialInfoCreator's cases.
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, getProviderId(), false);
        // With writeNull false, a null payload from the flag-only constructor writes nothing, so
        // the reader sees neither field.
        SafeParcelWriter.writeString(parcel, 2, payload, false);
        SafeParcelWriter.writeBoolean(parcel, 3, getSignedIn());
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
