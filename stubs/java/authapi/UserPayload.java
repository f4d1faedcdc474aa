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
    public long getLastSignInTimestamp() {
        return 0L;
    }

    /** The creation time. */
    public long getCreationTimestamp() {
        return 0L;
    }

    /** The flag SignInResponse.isSignedIn reports. */
    public boolean isSignedIn() {
        return false;
    }

    /** The provider records. */
    public List<ProviderUserInfo> getProviderUserInfos() {
        return Collections.emptyList();
    }

    /** The identity-provider credential returned with the user. */
    public IdpCredential getIdpCredential() {
        return null;
    }

    /** The second factors. */
    public List<Object> getSecondFactors() {
        return Collections.emptyList();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
