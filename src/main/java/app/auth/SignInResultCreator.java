package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;
import auth.IdpCredential;

/**
 * Rebuilds a SignInResult from its three nested parcelables, written with ids 1 to 3 by
 * SignInResult.writeToParcel.
 */
public final class SignInResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int validateObjectHeader = ParcelReader.validateObjectHeader(p);
        SignInResponse signInResponse = null;
        CredentialInfo credentialInfo = null;
        IdpCredential idpCredential = null;
        // Fields may come in any order. Each one found replaces the null default, and any field
        // that is missing stays null.
        while (p.dataPosition() < validateObjectHeader) {
            int readHeader = ParcelReader.readHeader(p);
            switch (ParcelReader.getFieldId(readHeader)) {
                case 1:
                    signInResponse = ParcelReader.createParcelable(p, readHeader, SignInResponse.CREATOR);
                    break;
                case 2:
                    credentialInfo = ParcelReader.createParcelable(p, readHeader, CredentialInfo.CREATOR);
                    break;
                case 3:
                    idpCredential = ParcelReader.createParcelable(p, readHeader, IdpCredential.CREATOR);
                    break;
                default:
                    ParcelReader.skipUnknownField(p, readHeader);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(p, validateObjectHeader);
        // This uses the package-private constructor, which does no checks and derives no
        // credential.
        return new SignInResult(signInResponse, credentialInfo, idpCredential);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SignInResult[i];
    }
}
