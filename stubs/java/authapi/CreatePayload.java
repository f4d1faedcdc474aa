// Stands in for firebase-auth-api's payload of the auth service's onCreateResult callback (an
// obfuscated zz* class); it carries no data here, as that service isn't served.
package authapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class CreatePayload extends AbstractSafeParcelable {
    public static final Parcelable.Creator<CreatePayload> CREATOR = new Parcelable.Creator<CreatePayload>() {
        @Override
        public CreatePayload createFromParcel(Parcel parcel) {
            return new CreatePayload();
        }

        @Override
        public CreatePayload[] newArray(int size) {
            return new CreatePayload[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
