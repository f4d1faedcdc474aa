/*
 * Reads a TwitterCredential from a parcel: field 1 becomes the id token, field 2 the access token,
 * and other ids are skipped.
 */
package auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TwitterCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned end offset bounds the loop below.
        int x = SafeParcelReader.validateObjectHeader(parcel);
        String idToken = null;
        String accessToken = null;

        while (parcel.dataPosition() < x) {
            int y = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(y)) {
                case 1:
                    idToken = SafeParcelReader.createString(parcel, y);
                    break;
                case 2:
                    accessToken = SafeParcelReader.createString(parcel, y);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, y);
            }
        }

        // Throws if reading did not end exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, x);
        // The constructor rejects null or empty values, so a parcel missing field 1 or 2 throws
        // here.
        return new TwitterCredential(idToken, accessToken);
    }

    @Override
    public final Object[] newArray(int i) {
        return new TwitterCredential[i];
    }
}
