// Stands in for firebase-auth-api's payload of the auth service's onProfileResult callback (an
// obfuscated zz* class); it carries no data here, as that service isn't served.
package authapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ProfilePayload extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ProfilePayload> CREATOR = new Parcelable.Creator<ProfilePayload>() {
        @Override
        public ProfilePayload createFromParcel(Parcel parcel) {
            return new ProfilePayload();
        }

        @Override
        public ProfilePayload[] newArray(int size) {
            return new ProfilePayload[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
