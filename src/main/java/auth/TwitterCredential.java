package auth;

import android.os.Parcel;
import android.os.Parcelable;

import o5.d2_2;

public class TwitterCredential extends AuthCredential {
    public static final Parcelable.Creator<TwitterCredential> CREATOR = new TwitterCredentialCreator();
    private String idToken;
    private String accessToken;

    TwitterCredential(String idToken, String accessToken) {
        // Both tokens are checked as non-empty; an empty one fails the constructor.
        this.idToken = a5.q_2.g(idToken);
        this.accessToken = a5.q_2.g(accessToken);
    }

    public static d2_2 toAssertionRequest(TwitterCredential credential, String cancellationTokenSource) {
        a5.q_2.k(credential);
        // Id token goes in the second slot and access token in the fifth.
        return new d2_2(null, credential.idToken, credential.getProviderId(), null, credential.accessToken, null, cancellationTokenSource, null, null);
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
        return new TwitterCredential(this.idToken, this.accessToken);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Field 1 is the id token, field 2 the access token; TwitterCredentialCreator reads the
        // same numbers.
        int x = b5.c_2.a(parcel);

        b5.c_2.u(parcel, 1, this.idToken, false);
        b5.c_2.u(parcel, 2, this.accessToken, false);

        b5.c_2.b(parcel, x);
    }
}
