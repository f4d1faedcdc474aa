package auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class EmailCredentialCreator implements Parcelable.Creator {

    @Override
    // deserialize -> (un-marshalling)
    public final Object createFromParcel(Parcel parcel) {
        // Missing fields keep their defaults: null strings and false for the flag.
        int x = b5.b_2.C(parcel);
        String email = null;
        String password = null;
        String verificationId = null;
        String code = null;
        boolean confirmPasswordSet = false;

        while (parcel.dataPosition() < x) {
            int y = b5.b_2.t(parcel);
            switch (b5.b_2.l(y)) {
                case 1:
                    email = b5.b_2.f(parcel, y);
                    break;
                case 2:
                    password = b5.b_2.f(parcel, y);
                    break;
                case 3:
                    verificationId = b5.b_2.f(parcel, y);
                    break;
                case 4:
                    code = b5.b_2.f(parcel, y);
                    break;
                case 5:
                    // Field 5 is read as a boolean, not a string.
                    confirmPasswordSet = b5.b_2.m(parcel, y);
                    break;
                default:
                    b5.b_2.B(parcel, y);
            }
        }

        b5.b_2.k(parcel, x);
        // Argument order must follow field numbers 1 to 5.
        return new EmailAuthCredential(email, password, verificationId, code, confirmPasswordSet);
    }

    @Override
    public final Object[] newArray(int i) {
        return new EmailAuthCredential[i];
    }
}
