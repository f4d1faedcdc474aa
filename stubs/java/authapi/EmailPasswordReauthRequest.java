// Stands in for firebase-auth-api's email/password reauthentication request (an obfuscated zz*
// class).
package authapi;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class EmailPasswordReauthRequest extends AbstractSafeParcelable {
    private final String email;
    private final String password;
    private final String tenantId;

    public EmailPasswordReauthRequest(String email, String password, String tenantId) {
        this.email = email;
        this.password = password;
        this.tenantId = tenantId;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(email);
        parcel.writeString(password);
        parcel.writeString(tenantId);
    }
}
