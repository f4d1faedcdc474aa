// Stands in for firebase-auth-api's token response (an obfuscated zz* class) that the auth service
// sends back after a sign-in: the refresh token and the access token.
package authapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class SignInPayload extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInPayload> CREATOR = new Parcelable.Creator<SignInPayload>() {
        @Override
        public SignInPayload createFromParcel(Parcel parcel) {
            SignInPayload payload = new SignInPayload();
            payload.refreshToken = parcel.readString();
            payload.accessToken = parcel.readString();
            return payload;
        }

        @Override
        public SignInPayload[] newArray(int size) {
            return new SignInPayload[size];
        }
    };

    private String refreshToken;
    private String accessToken;

    /** The refresh token. */
    public String getRefreshToken() {
        return refreshToken;
    }

    /** Sets the refresh token. */
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /** The access token. */
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(refreshToken);
        parcel.writeString(accessToken);
    }
}
