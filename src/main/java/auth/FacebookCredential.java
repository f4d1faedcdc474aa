package auth;

import android.os.Parcel;
import android.os.Parcelable;

import o5.d2_2;

public class FacebookCredential extends AuthCredential {
    public static final Parcelable.Creator<FacebookCredential> CREATOR = new FacebookCredentialCreator();
    private final String token;

    FacebookCredential(String token) {
        // Rejects an empty token, so a parcel without field 1 fails on reading back.
        this.token = a5.q_2.g(token);
    }

    public static d2_2 toAssertionRequest(FacebookCredential credential, String cancellationTokenSource) {
        a5.q_2.k(credential);
        // The token goes in the second slot, unlike the Play Games credential which uses the
        // sixth.
        return new d2_2(null, credential.token, credential.getProviderId(), null, null, null, cancellationTokenSource, null, null);
    }

    @Override
    public String getProviderId() {
        return "facebook.com";
    }

    @Override
    public String getSignInMethod() {
        return "facebook.com";
    }

    @Override
    public final AuthCredential copy() {
        return new FacebookCredential(this.token);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Single field 1 holds the token; keep in step with FacebookCredentialCreator.
        int x = b5.c_2.a(parcel);

        b5.c_2.u(parcel, 1, this.token, false);
        b5.c_2.b(parcel, x);
    }
}
