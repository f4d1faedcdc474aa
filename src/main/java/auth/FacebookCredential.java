/*
 * Facebook sign-in credential holding one non-empty token, written to a parcel as field 1 and read
 * back by FacebookCredentialCreator. toAssertionRequest puts the token in the second slot of an
 * IdpCredentialRequest, the provider id in the third and the given cancellation value in the
 * seventh. All other slots are left null.
 */
package auth;

import android.os.Parcel;
import android.os.Parcelable;

import authapi.IdpCredentialRequest;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class FacebookCredential extends AuthCredential {
    public static final Parcelable.Creator<FacebookCredential> CREATOR = new FacebookCredentialCreator();
    private final String token;

    FacebookCredential(String token) {
        // checkNotEmpty throws on a null or empty token, so a parcel without field 1 fails when it
        // is rebuilt.
        this.token = Preconditions.checkNotEmpty(token);
    }

    public static IdpCredentialRequest toAssertionRequest(FacebookCredential credential, String cancellationTokenSource) {
        Preconditions.checkNotNull(credential);
        return new IdpCredentialRequest(null, credential.token, credential.getProviderId(), null, null, null, cancellationTokenSource, null, null);
    }

    @Override
    public String getProviderId() {
        // Provider id and sign-in method return the same fixed string.
        return "facebook.com";
    }

    @Override
    public String getSignInMethod() {
        return "facebook.com";
    }

    @Override
    public final AuthCredential copy() {
        // Goes through the constructor, so the non-empty check runs again on the copy.
        return new FacebookCredential(this.token);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int x = SafeParcelWriter.beginObjectHeader(parcel);

        SafeParcelWriter.writeString(parcel, 1, this.token, false);
        SafeParcelWriter.finishObjectHeader(parcel, x);
    }
}
