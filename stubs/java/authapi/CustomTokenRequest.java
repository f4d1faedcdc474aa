// Stands in for firebase-auth-api's custom-token sign-in request (an obfuscated zz* class): the
// token and the tenant id.
package authapi;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class CustomTokenRequest extends AbstractSafeParcelable {
    private final String token;
    private final String tenantId;

    public CustomTokenRequest(String token, String tenantId) {
        this.token = token;
        this.tenantId = tenantId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(token);
        parcel.writeString(tenantId);
    }
}
