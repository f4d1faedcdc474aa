package auth;

import android.os.Parcel;
import android.os.Parcelable;

import o5.d2_2;

public class PlayGamesCredential extends AuthCredential {
    public static final Parcelable.Creator<PlayGamesCredential> CREATOR = new PlayGamesCredentialCreator();
    private final String token;

    PlayGamesCredential(String token) {
        // Rejects an empty token at construction, so every instance, including copies and
        // parcelled ones, holds a non-empty token.
        this.token = a5.q_2.g(token);
    }

    public static d2_2 toAssertionRequest(PlayGamesCredential credential, String cancellationTokenSource) {
        a5.q_2.k(credential);
        // Only the provider id, the token in the sixth slot and the cancellation value are set;
        // other slots stay null.
        return new d2_2(null, null, credential.getProviderId(), null, null, credential.token, cancellationTokenSource, null, null);
    }

    @Override
    public String getProviderId() {
        // Provider id and sign-in method are the same fixed string.
        return "playgames.google.com";
    }

    @Override
    public String getSignInMethod() {
        return "playgames.google.com";
    }

    @Override
    public final AuthCredential copy() {
        return new PlayGamesCredential(this.token);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Field 1 is the token; the creator reads it under the same number, so numbers must match
        // on both sides.
        int x = b5.c_2.a(parcel);
        b5.c_2.u(parcel, 1, this.token, false);
        b5.c_2.b(parcel, x);
    }
}
