// Stands in for firebase-auth-api's link-federated-credential request (an obfuscated zz* class):
// the user's uid and the assertion request of the credential.
package authapi;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class LinkFederatedCredentialRequest extends AbstractSafeParcelable {
    private final String uid;
    private final IdpCredentialRequest request;

    public LinkFederatedCredentialRequest(String uid, IdpCredentialRequest request) {
        this.uid = uid;
        this.request = request;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(uid);
        ParcelHelper.writeParcelable(parcel, request);
    }
}
