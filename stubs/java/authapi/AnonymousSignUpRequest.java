// Stands in for firebase-auth-api's get-access-token request (an obfuscated zz* class): the
// refresh token to exchange.
package authapi;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class AnonymousSignUpRequest extends AbstractSafeParcelable {
    private final String refreshToken;

    public AnonymousSignUpRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(refreshToken);
    }
}
