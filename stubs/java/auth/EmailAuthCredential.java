// Stands in for firebase-auth's com.google.firebase.auth.EmailAuthCredential (the `auth` package
// is the tree's renamed com.google.firebase.auth): an email with a password or a sign-in link.
// Its fields are the ones EmailCredentialCreator reads back.
package auth;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class EmailAuthCredential extends AuthCredential {
    private final String email;
    private final String password;
    private final String verificationId;
    private final String code;
    private boolean confirmPasswordSet;

    EmailAuthCredential(String email, String password, String verificationId, String code, boolean confirmPasswordSet) {
        this.email = email;
        this.password = password;
        this.verificationId = verificationId;
        this.code = code;
        this.confirmPasswordSet = confirmPasswordSet;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    /** Whether the credential holds a sign-in link rather than a password. */
    public boolean hasSignInLink() {
        return verificationId != null && !verificationId.isEmpty();
    }

    /** Marks the credential for linking to the given user. */
    public EmailAuthCredential markForLinking(Response user) {
        this.confirmPasswordSet = true;
        return this;
    }

    @Override
    public String getProviderId() {
        return "password";
    }

    @Override
    public String getSignInMethod() {
        return hasSignInLink() ? "emailLink" : "password";
    }

    @Override
    public AuthCredential copy() {
        return new EmailAuthCredential(email, password, verificationId, code, confirmPasswordSet);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, email, false);
        SafeParcelWriter.writeString(parcel, 2, password, false);
        SafeParcelWriter.writeString(parcel, 3, verificationId, false);
        SafeParcelWriter.writeString(parcel, 4, code, false);
        SafeParcelWriter.writeBoolean(parcel, 5, confirmPasswordSet);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
