package auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class PlainCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Two string fields; either stays null when absent.
        int x = b5.b_2.C(parcel);
        String email = null;
        String encryptedPassword = null;

        while (parcel.dataPosition() < x) {
            int y = b5.b_2.t(parcel);
            switch (b5.b_2.l(y)) {
                case 1:
                    email = b5.b_2.f(parcel, y);
                    break;
                case 2:
                    encryptedPassword = b5.b_2.f(parcel, y);
                    break;
                default:
                    b5.b_2.B(parcel, y);
            }
        }

        b5.b_2.k(parcel, x);
        return new PlainCredential(email, encryptedPassword);
    }

    @Override
    public final Object[] newArray(int i) {
        return new PlainCredential[i];
    }
}
