package auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class PhoneCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Seven fields; strings default to null and both flags to false when absent.
        int x = b5.b_2.C(parcel);
        String verificationId = null;
        String smsCode = null;
        boolean autoRetrieved = false;
        String countryCode = null;
        boolean instantVerified = false;
        String phoneNumber = null;
        String temporaryProof = null;

        int y;
        while (parcel.dataPosition() < x) {
            y = b5.b_2.t(parcel);
            switch (b5.b_2.l(y)) {
                case 1:
                    verificationId = b5.b_2.f(parcel, y);
                    break;
                case 2:
                    smsCode = b5.b_2.f(parcel, y);
                    break;
                case 3:
                    // Fields 3 and 5 are booleans; reading them as strings would misparse the
                    // parcel.
                    autoRetrieved = b5.b_2.m(parcel, y);
                    break;
                case 4:
                    countryCode = b5.b_2.f(parcel, y);
                    break;
                case 5:
                    instantVerified = b5.b_2.m(parcel, y);
                    break;
                case 6:
                    phoneNumber = b5.b_2.f(parcel, y);
                    break;
                case 7:
                    temporaryProof = b5.b_2.f(parcel, y);
                    break;
                default:
                    b5.b_2.B(parcel, y);
            }
        }

        b5.b_2.k(parcel, x);
        // Argument order follows field numbers 1 to 7 and must match the PhoneAuthCredential
        // constructor.
        return new PhoneAuthCredential(verificationId, smsCode, autoRetrieved, countryCode, instantVerified, phoneNumber, temporaryProof);
    }

    @Override
    public final Object[] newArray(int i) {
        return new PhoneAuthCredential[i];
    }
}
