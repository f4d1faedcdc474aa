// Stands in for firebase-auth's com.google.firebase.auth.PhoneAuthCredential (the `auth` package
// is the tree's renamed com.google.firebase.auth). Its fields are the ones PhoneCredentialCreator
// reads back.
package auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class PhoneAuthCredential extends AuthCredential {
    public static final Parcelable.Creator<PhoneAuthCredential> CREATOR = new PhoneCredentialCreator();
    private final String verificationId;
    private final String smsCode;
    private final boolean autoRetrieved;
    private final String countryCode;
    private boolean instantVerified;
    private final String phoneNumber;
    private final String temporaryProof;

    PhoneAuthCredential(String verificationId, String smsCode, boolean autoRetrieved, String countryCode,
            boolean instantVerified, String phoneNumber, String temporaryProof) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
        this.autoRetrieved = autoRetrieved;
        this.countryCode = countryCode;
        this.instantVerified = instantVerified;
        this.phoneNumber = phoneNumber;
        this.temporaryProof = temporaryProof;
    }

    /** Sets field 5 and returns this credential. */
    public PhoneAuthCredential withFlag(boolean flag) {
        this.instantVerified = flag;
        return this;
    }

    @Override
    public String getProviderId() {
        return "phone";
    }

    @Override
    public String getSignInMethod() {
        return "phone";
    }

    @Override
    public AuthCredential copy() {
        return new PhoneAuthCredential(verificationId, smsCode, autoRetrieved, countryCode, instantVerified,
                phoneNumber, temporaryProof);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, verificationId, false);
        SafeParcelWriter.writeString(parcel, 2, smsCode, false);
        SafeParcelWriter.writeBoolean(parcel, 3, autoRetrieved);
        SafeParcelWriter.writeString(parcel, 4, countryCode, false);
        SafeParcelWriter.writeBoolean(parcel, 5, instantVerified);
        SafeParcelWriter.writeString(parcel, 6, phoneNumber, false);
        SafeParcelWriter.writeString(parcel, 7, temporaryProof, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
