package auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class TwitterCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The end position of the object; reading stops there even if more data follows.
        int x = b5.b_2.C(parcel);
        String idToken = null;
        String accessToken = null;

        while (parcel.dataPosition() < x) {
            int y = b5.b_2.t(parcel);
            // Dispatch on the field number from the header; unknown numbers are skipped so newer
            // writers stay readable.
            switch (b5.b_2.l(y)) {
                case 1:
                    idToken = b5.b_2.f(parcel, y);
                    break;
                case 2:
                    accessToken = b5.b_2.f(parcel, y);
                    break;
                default:
                    b5.b_2.B(parcel, y);
            }
        }

        // Checks the read stopped exactly at the end position.
        b5.b_2.k(parcel, x);
        // A missing field leaves a null token, which the constructor check rejects.
        return new TwitterCredential(idToken, accessToken);
    }

    @Override
    public final Object[] newArray(int i) {
        return new TwitterCredential[i];
    }
}
