/*
 * Reads a PlainCredential from a parcel: field 1 becomes the email and field 2 the encrypted
 * password string. Both stay null if absent, and any other id is skipped.
 */
package auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PlainCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int x = SafeParcelReader.validateObjectHeader(parcel);
        String email = null;
        String encryptedPassword = null;

        while (parcel.dataPosition() < x) {
            int y = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(y)) {
                case 1:
                    email = SafeParcelReader.createString(parcel, y);
                    break;
                case 2:
                    // The value is taken as stored; nothing here decrypts or checks it.
                    encryptedPassword = SafeParcelReader.createString(parcel, y);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, y);
            }
        }

        // Throws if reading did not stop exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, x);
        return new PlainCredential(email, encryptedPassword);
    }

    @Override
    public final Object[] newArray(int i) {
        return new PlainCredential[i];
    }
}
