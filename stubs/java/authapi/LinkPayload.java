// Stands in for firebase-auth-api's payload of the auth service's onLinkResult callback (an
// obfuscated zz* class); it carries no data here, as that service isn't served.
package authapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class LinkPayload extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LinkPayload> CREATOR = new Parcelable.Creator<LinkPayload>() {
        @Override
        public LinkPayload createFromParcel(Parcel parcel) {
            return new LinkPayload();
        }

        @Override
        public LinkPayload[] newArray(int size) {
            return new LinkPayload[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
