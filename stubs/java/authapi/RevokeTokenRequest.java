// Stands in for firebase-auth-api's revoke-token request (an obfuscated zz* class); only its type
// is named here.
package authapi;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class RevokeTokenRequest extends AbstractSafeParcelable {

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
