// Stands in for firebase-auth-api's payload of the auth service's onTokenResult callback (an
// obfuscated zz* class); it carries no data here, as that service isn't served.
package authapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class TokenPayload extends AbstractSafeParcelable {
    public static final Parcelable.Creator<TokenPayload> CREATOR = new Parcelable.Creator<TokenPayload>() {
        @Override
        public TokenPayload createFromParcel(Parcel parcel) {
            return new TokenPayload();
        }

        @Override
        public TokenPayload[] newArray(int size) {
            return new TokenPayload[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
