/*
 * Rebuilds a PhoneAuthCredential from a SafeParcel stream, collecting seven tagged fields and
 * passing them to its constructor in id order. Strings sit at ids 1, 2, 4, 6 and 7, and booleans
 * at 3 and 5. Unknown ids are skipped, and absent fields default to null or false.
 */
package auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PhoneCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int x = SafeParcelReader.validateObjectHeader(parcel);
        String verificationId = null;
        String smsCode = null;
        boolean autoRetrieved = false;
        String countryCode = null;
        boolean instantVerified = false;
        String phoneNumber = null;
        String temporaryProof = null;

        // Declared outside the loop but overwritten on each pass, so each field is decoded with
        // its own header.
        int y;
        while (parcel.dataPosition() < x) {
            y = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(y)) {
                case 1:
                    verificationId = SafeParcelReader.createString(parcel, y);
                    break;
                case 2:
                    smsCode = SafeParcelReader.createString(parcel, y);
                    break;
                case 3:
                    // Decodes only the value stored under field 3; a flag that is missing stays
                    // false.
                    autoRetrieved = SafeParcelReader.readBoolean(parcel, y);
                    break;
                case 4:
                    countryCode = SafeParcelReader.createString(parcel, y);
                    break;
                case 5:
                    instantVerified = SafeParcelReader.readBoolean(parcel, y);
                    break;
                case 6:
                    phoneNumber = SafeParcelReader.createString(parcel, y);
                    break;
                case 7:
                    temporaryProof = SafeParcelReader.createString(parcel, y);
                    break;
                default:
                    // Skipping by the header's size keeps the position aligned for the next field.
                    SafeParcelReader.skipUnknownField(parcel, y);
            }
        }

        // Throws if reading did not end exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, x);
        // The argument order must match the constructor's parameter order; the booleans go in the
        // third and fifth positions.
        return new PhoneAuthCredential(verificationId, smsCode, autoRetrieved, countryCode, instantVerified, phoneNumber, temporaryProof);
    }

    @Override
    public final Object[] newArray(int i) {
        // Lets the parcel framework allocate typed arrays of PhoneAuthCredential.
        return new PhoneAuthCredential[i];
    }
}
