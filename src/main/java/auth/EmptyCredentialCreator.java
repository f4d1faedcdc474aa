/*
 * Reads an EmptyCredential back from a parcel: every field inside the object's bounds is skipped.
 * Any content, including fields from a writer that has more of them, yields a fresh empty
 * instance.
 */
package auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class EmptyCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int x = SafeParcelReader.validateObjectHeader(parcel);

        while (parcel.dataPosition() < x) {
            int y = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(y)) {
                default:
                    SafeParcelReader.skipUnknownField(parcel, y);
            }
        }

        // Throws if the skipped fields did not end exactly at the recorded end.
        SafeParcelReader.ensureAtEnd(parcel, x);
        return new EmptyCredential();
    }

    @Override
    public final Object[] newArray(int i) {
        return new EmptyCredential[i];
    }
}
