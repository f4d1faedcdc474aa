/*
 * Play Games credential holding one non-empty token, written to a parcel as field 1. Unlike
 * FacebookCredential, toAssertionRequest puts the token in the sixth slot of IdpCredentialRequest.
 * The provider id goes in the third slot and the cancellation value in the seventh.
 */
package auth;

import android.os.Parcel;
import android.os.Parcelable;

import authapi.IdpCredentialRequest;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class PlayGamesCredential extends AuthCredential {
    public static final Parcelable.Creator<PlayGamesCredential> CREATOR = new PlayGamesCredentialCreator();
    private final String token;

    PlayGamesCredential(String token) {
        // checkNotEmpty throws on a null or empty token, including when a parcel lacks field 1.
        this.token = Preconditions.checkNotEmpty(token);
    }

    public static IdpCredentialRequest toAssertionRequest(PlayGamesCredential credential, String cancellationTokenSource) {
        Preconditions.checkNotNull(credential);
        return new IdpCredentialRequest(null, null, credential.getProviderId(), null, null, credential.token, cancellationTokenSource, null, null);
    }

    @Override
    public String getProviderId() {
        return "playgames.google.com";
    }

    @Override
    public String getSignInMethod() {
        return "playgames.google.com";
    }

    @Override
    public final AuthCredential copy() {
        // Goes through the constructor, so the token is checked again on the copy.
        return new PlayGamesCredential(this.token);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int x = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.token, false);
        SafeParcelWriter.finishObjectHeader(parcel, x);
    }
}
