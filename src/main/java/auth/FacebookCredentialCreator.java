package auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class FacebookCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Only field 1 is known; others are skipped.
        int x = b5.b_2.C(parcel);
        String token = null;

        while (parcel.dataPosition() < x) {
            int y = b5.b_2.t(parcel);
            switch (b5.b_2.l(y)) {
                case 1:
                    token = b5.b_2.f(parcel, y);
                    break;
                default:
                    b5.b_2.B(parcel, y);
            }
        }

        b5.b_2.k(parcel, x);
        // A missing token is null and the constructor check rejects it.
        return new FacebookCredential(token);
    }

    @Override
    public final Object[] newArray(int i) {
        return new FacebookCredential[i];
    }
}
