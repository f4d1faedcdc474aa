/*
 * Rebuilds a FacebookCredential from a parcel, keeping field 1 as the token and skipping every
 * other field id.
 */
package auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FacebookCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned end offset bounds the loop, so the reader never runs into data after this
        // object.
        int x = SafeParcelReader.validateObjectHeader(parcel);
        String token = null;

        while (parcel.dataPosition() < x) {
            int y = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(y)) {
                case 1:
                    token = SafeParcelReader.createString(parcel, y);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, y);
            }
        }

        // Throws unless reading stopped exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, x);
        // If field 1 was absent, the token is still null here and the constructor's non-empty
        // check throws.
        return new FacebookCredential(token);
    }

    @Override
    public final Object[] newArray(int i) {
        return new FacebookCredential[i];
    }
}
