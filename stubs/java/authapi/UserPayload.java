// Stands in for firebase-auth-api's account-info user record (an obfuscated zz* class) that the
// auth service sends back; it carries no data here, as that service isn't served.
package authapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.Collections;
import java.util.List;

import auth.IdpCredential;

public final class UserPayload extends AbstractSafeParcelable {
    public static final Parcelable.Creator<UserPayload> CREATOR = new Parcelable.Creator<UserPayload>() {
        @Override
        public UserPayload createFromParcel(Parcel parcel) {
            return new UserPayload();
        }

        @Override
        public UserPayload[] newArray(int size) {
            return new UserPayload[size];
        }
    };

    /** The last sign-in time. */
    public long o0() {
        return 0L;
    }

    /** The creation time. */
    public long n0() {
        return 0L;
    }

    /** The flag SignInResponse.isSignedIn reports. */
    public boolean p0() {
        return false;
    }

    /** The provider records. */
    public List<ProviderUserInfo> getProviderUserInfos() {
        return Collections.emptyList();
    }

    /** The identity-provider credential returned with the user. */
    public IdpCredential r0() {
        return null;
    }

    /** The second factors. */
    public List<Object> s0() {
        return Collections.emptyList();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
