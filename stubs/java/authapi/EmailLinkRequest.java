// Stands in for firebase-auth-api's email-link request (an obfuscated zz* class): wraps the
// email credential.
package authapi;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import auth.EmailAuthCredential;

public final class EmailLinkRequest extends AbstractSafeParcelable {
    private final EmailAuthCredential credential;

    public EmailLinkRequest(EmailAuthCredential credential) {
        this.credential = credential;
    }

    public EmailAuthCredential getCredential() {
        return credential;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelHelper.writeParcelable(parcel, credential);
    }
}
