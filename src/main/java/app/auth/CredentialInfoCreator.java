package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a CredentialInfo from the field ids 1 to 3 that CredentialInfo.writeToParcel writes.
 * The ids on both sides must stay in step.
 */
public final class CredentialInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        // The returned value is the end position of this object. The loop below reads fields only
        // up to it.
        int end = SafeParcelReader.validateObjectHeader(p);
        String providerId = null;
        String payload = null;
        boolean signedIn = false;
        while (p.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(p);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    providerId = SafeParcelReader.createString(p, header);
                    break;
                case 2:
                    payload = SafeParcelReader.createString(p, header);
                    break;
                case 3:
                    signedIn = SafeParcelReader.readBoolean(p, header);
                    break;
                // Ids it does not know are skipped, so a parcel with extra fields can still be
                // read.
                default:
                    SafeParcelReader.skipUnknownField(p, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(p, end);
        // A credential written by the flag-only constructor has no id or payload and is read back
        // the same way; otherwise the checked constructor parses the claims again from the payload.
        if (providerId == null && payload == null) {
            return new CredentialInfo(signedIn);
        }
        return new CredentialInfo(providerId, payload, signedIn);
    }

    @Override
    public final Object[] newArray(int i) {
        return new CredentialInfo[i];
    }
}
