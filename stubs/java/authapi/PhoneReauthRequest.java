// Stands in for firebase-auth-api's phone sign-in request (an obfuscated zz* class): the phone
// credential and the tenant id.
package authapi;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import auth.PhoneAuthCredential;

public final class PhoneReauthRequest extends AbstractSafeParcelable {
    private final PhoneAuthCredential credential;
    private final String tenantId;

    public PhoneReauthRequest(PhoneAuthCredential credential, String tenantId) {
        this.credential = credential;
        this.tenantId = tenantId;
    }

    public PhoneAuthCredential getCredential() {
        return credential;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelHelper.writeParcelable(parcel, credential);
        parcel.writeString(tenantId);
    }
}
