/*
 * Decodes the layout written by IdpCredential.writeToParcel back into an IdpCredential. Field ids
 * 1 to 7 map to provider id, access token, id token, nested web credential request, pending token,
 * secret and nonce. Any other id is skipped, and absent fields stay null.
 */
package auth;

import android.os.Parcel;
import android.os.Parcelable;

import authapi.IdpCredentialRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class OAuthCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and returns the end offset; fields are consumed until the
        // position reaches it.
        int x = SafeParcelReader.validateObjectHeader(parcel);
        String providerId = null;
        String accessToken = null;
        String idToken = null;
        IdpCredentialRequest webCredential = null;
        String pendingToken = null;
        String secret = null;
        String nonce = null;

        while (parcel.dataPosition() < x) {
            int y = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(y)) {
                case 1:
                    providerId = SafeParcelReader.createString(parcel, y);
                    break;
                case 2:
                    accessToken = SafeParcelReader.createString(parcel, y);
                    break;
                case 3:
                    idToken = SafeParcelReader.createString(parcel, y);
                    break;
                case 4:
                    // Decodes the nested request with that type's own CREATOR from the bytes that
                    // belong to field 4.
                    webCredential = SafeParcelReader.createParcelable(parcel, y, IdpCredentialRequest.CREATOR);
                    break;
                case 5:
                    pendingToken = SafeParcelReader.createString(parcel, y);
                    break;
                case 6:
                    secret = SafeParcelReader.createString(parcel, y);
                    break;
                case 7:
                    nonce = SafeParcelReader.createString(parcel, y);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, y);
            }
        }

        // Throws if reading did not stop exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, x);
        // No value is checked here; a parcel with only field 4 yields the same shape that
        // fromWebCredential builds.
        return new IdpCredential(
                providerId, accessToken, idToken, webCredential, pendingToken, secret, nonce);
    }

    @Override
    public final Object[] newArray(int i) {
        return new IdpCredential[i];
    }
}
