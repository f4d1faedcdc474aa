// Stands in for firebase-auth-api's link-phone request (an obfuscated zz* class): the user's uid
// and the phone credential.
package authapi;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import auth.PhoneAuthCredential;

public final class AssertionRequest extends AbstractSafeParcelable {
    private final String uid;
    private final PhoneAuthCredential credential;

    public AssertionRequest(String uid, PhoneAuthCredential credential) {
        this.uid = uid;
        this.credential = credential;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(uid);
        ParcelHelper.writeParcelable(parcel, credential);
    }
}
