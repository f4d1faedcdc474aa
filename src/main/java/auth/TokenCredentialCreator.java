/*
 * Rebuilds a TokenCredential from a parcel, keeping field 1 as the id token and skipping any other
 * field ids.
 */
package auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TokenCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned end offset bounds the loop below.
        int x = SafeParcelReader.validateObjectHeader(parcel);
        String idToken = null;

        while (parcel.dataPosition() < x) {
            int y = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(y)) {
                case 1:
                    idToken = SafeParcelReader.createString(parcel, y);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, y);
            }
        }

        // Throws if reading did not stop exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, x);
        // A missing field 1 reaches the constructor as null.
        return new TokenCredential(idToken);
    }

    @Override
    public final Object[] newArray(int i) {
        return new TokenCredential[i];
    }
}
