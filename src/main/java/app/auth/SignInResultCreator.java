/*
 * Rebuilds a SignInResult from a Parcel. It walks SafeParcel field headers up to the object's end
 * and sends ids 1 to 3 to the matching nested creators. Any other id is skipped. The parts read
 * are passed to SignInResult's package-private constructor.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import auth.IdpCredential;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int end = SafeParcelReader.validateObjectHeader(p);
        SignInResponse signInResponse = null;
        CredentialInfo credentialInfo = null;
        IdpCredential idpCredential = null;
        // Fields may come in any order; any absent field stays null.
        while (p.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(p);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    signInResponse = SafeParcelReader.createParcelable(p, header, SignInResponse.CREATOR);
                    break;
                case 2:
                    credentialInfo = SafeParcelReader.createParcelable(p, header, CredentialInfo.CREATOR);
                    break;
                case 3:
                    idpCredential = SafeParcelReader.createParcelable(p, header, IdpCredential.CREATOR);
                    break;
                default:
                    // Skipping lets a parcel carrying extra field ids still be read.
                    SafeParcelReader.skipUnknownField(p, header);
                    break;
            }
        }
        // Fails if the read position does not land exactly on the object's end.
        SafeParcelReader.ensureAtEnd(p, end);
        // The credential is taken as read, not rederived from the response's provider data.
        return new SignInResult(signInResponse, credentialInfo, idpCredential);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SignInResult[i];
    }
}
