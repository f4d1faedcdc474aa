/*
 * Twitter credential holding two required values, written to a parcel as fields 1 and 2 and read
 * back by TwitterCredentialCreator. toAssertionRequest places the idToken field in the second slot
 * of IdpCredentialRequest and the accessToken field in the fifth, next to the provider id and the
 * cancellation value.
 */
package auth;

import android.os.Parcel;
import android.os.Parcelable;

import authapi.IdpCredentialRequest;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class TwitterCredential extends AuthCredential {
    public static final Parcelable.Creator<TwitterCredential> CREATOR = new TwitterCredentialCreator();
    private String idToken;
    private String accessToken;

    TwitterCredential(String idToken, String accessToken) {
        // Both values are checked, so a parcel missing either field fails when it is rebuilt.
        this.idToken = Preconditions.checkNotEmpty(idToken);
        this.accessToken = Preconditions.checkNotEmpty(accessToken);
    }

    public static IdpCredentialRequest toAssertionRequest(TwitterCredential credential, String cancellationTokenSource) {
        Preconditions.checkNotNull(credential);
        // Slot five is the same slot IdpCredential fills with its secret.
        return new IdpCredentialRequest(null, credential.idToken, credential.getProviderId(), null, credential.accessToken, null, cancellationTokenSource, null, null);
    }

    @Override
    public String getProviderId() {
        return "twitter.com";
    }

    @Override
    public String getSignInMethod() {
        return "twitter.com";
    }

    @Override
    public final AuthCredential copy() {
        // Goes through the constructor, so both checks run again.
        return new TwitterCredential(this.idToken, this.accessToken);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int x = SafeParcelWriter.beginObjectHeader(parcel);

        SafeParcelWriter.writeString(parcel, 1, this.idToken, false);
        SafeParcelWriter.writeString(parcel, 2, this.accessToken, false);

        SafeParcelWriter.finishObjectHeader(parcel, x);
    }
}
