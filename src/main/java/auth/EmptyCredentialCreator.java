package auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class EmptyCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int x = b5.b_2.C(parcel);

        // No known fields; every field found is skipped up to the end position.
        while (parcel.dataPosition() < x) {
            int y = b5.b_2.t(parcel);
            switch (b5.b_2.l(y)) {
                default:
                    b5.b_2.B(parcel, y);
            }
        }

        b5.b_2.k(parcel, x);
        return new EmptyCredential();
    }

    @Override
    public final Object[] newArray(int i) {
        return new EmptyCredential[i];
    }
}
