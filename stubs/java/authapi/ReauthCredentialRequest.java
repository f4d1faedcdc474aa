// Stands in for firebase-auth-api's reauthenticate-with-credential request (an obfuscated zz*
// class): wraps the assertion request.
package authapi;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ReauthCredentialRequest extends AbstractSafeParcelable {
    private final IdpCredentialRequest idpRequest;

    public ReauthCredentialRequest(IdpCredentialRequest idpRequest) {
        this.idpRequest = idpRequest;
    }

    public IdpCredentialRequest getIdpRequest() {
        return idpRequest;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelHelper.writeParcelable(parcel, idpRequest);
    }
}
