package auth;

import android.os.Parcel;
import android.os.Parcelable;

import o5.d2_2;

public final class OAuthCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Seven optional fields; any missing one stays null, and the constructor accepts nulls.
        int x = b5.b_2.C(parcel);
        String providerId = null;
        String accessToken = null;
        String idToken = null;
        d2_2 webCredential = null;
        String pendingToken = null;
        String secret = null;
        String nonce = null;

        while (parcel.dataPosition() < x) {
            int y = b5.b_2.t(parcel);
            switch (b5.b_2.l(y)) {
                case 1:
                    providerId = b5.b_2.f(parcel, y);
                    break;
                case 2:
                    accessToken = b5.b_2.f(parcel, y);
                    break;
                case 3:
                    idToken = b5.b_2.f(parcel, y);
                    break;
                case 4:
                    // Field 4 is a nested parcelable read with its own CREATOR, not a string.
                    webCredential = b5.b_2.e(parcel, y, d2_2.CREATOR);
                    break;
                case 5:
                    pendingToken = b5.b_2.f(parcel, y);
                    break;
                case 6:
                    secret = b5.b_2.f(parcel, y);
                    break;
                case 7:
                    nonce = b5.b_2.f(parcel, y);
                    break;
                default:
                    // Unknown field numbers are skipped so data from newer writers still parses.
                    b5.b_2.B(parcel, y);
            }
        }

        b5.b_2.k(parcel, x);
        // Argument order must match the IdpCredential constructor, which differs from the
        // field-number order only by name, not position.
        return new IdpCredential(
                providerId, accessToken, idToken, webCredential, pendingToken, secret, nonce);
    }

    @Override
    public final Object[] newArray(int i) {
        return new IdpCredential[i];
    }
}
