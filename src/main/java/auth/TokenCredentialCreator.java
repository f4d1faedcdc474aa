package auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class TokenCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Only field 1 is known; others are skipped.
        int x = b5.b_2.C(parcel);
        String idToken = null;

        while (parcel.dataPosition() < x) {
            int y = b5.b_2.t(parcel);
            switch (b5.b_2.l(y)) {
                case 1:
                    idToken = b5.b_2.f(parcel, y);
                    break;
                default:
                    b5.b_2.B(parcel, y);
            }
        }

        b5.b_2.k(parcel, x);
        // The id token may be null if field 1 was absent.
        return new TokenCredential(idToken);
    }

    @Override
    public final Object[] newArray(int i) {
        return new TokenCredential[i];
    }
}
