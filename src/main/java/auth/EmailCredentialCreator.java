/*
 * Rebuilds an EmailAuthCredential from a SafeParcel stream by reading tagged fields up to the
 * object's end offset and then calling the five-argument constructor. Field ids 1 to 4 are strings
 * and id 5 is a boolean. Fields may arrive in any order, unknown ids are skipped, and any field
 * that is absent stays null or false.
 */
package auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class EmailCredentialCreator implements Parcelable.Creator {

    @Override
    // deserialize -> (un-marshalling)
    public final Object createFromParcel(Parcel parcel) {
        // Returns the absolute position where this object's data ends; the loop below stops there.
        int x = SafeParcelReader.validateObjectHeader(parcel);
        String email = null;
        String password = null;
        String verificationId = null;
        String code = null;
        boolean confirmPasswordSet = false;

        while (parcel.dataPosition() < x) {
            int y = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(y)) {
                case 1:
                    email = SafeParcelReader.createString(parcel, y);
                    break;
                case 2:
                    password = SafeParcelReader.createString(parcel, y);
                    break;
                case 3:
                    verificationId = SafeParcelReader.createString(parcel, y);
                    break;
                case 4:
                    code = SafeParcelReader.createString(parcel, y);
                    break;
                case 5:
                    confirmPasswordSet = SafeParcelReader.readBoolean(parcel, y);
                    break;
                default:
                    // Moves past the field's bytes using the size in its header, so unknown fields
                    // do not stop decoding.
                    SafeParcelReader.skipUnknownField(parcel, y);
            }
        }

        // Throws if reading did not end exactly at the object's end offset, so a malformed parcel
        // fails before a credential is built.
        SafeParcelReader.ensureAtEnd(parcel, x);
        return new EmailAuthCredential(email, password, verificationId, code, confirmPasswordSet);
    }

    @Override
    public final Object[] newArray(int i) {
        // Lets the parcel framework allocate typed arrays of this credential.
        return new EmailAuthCredential[i];
    }
}
