/*
 * Credential with no fields that writes only a SafeParcel object header; EmptyCredentialCreator
 * reads it back.
 */
package auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class EmptyCredential extends AbstractSafeParcelable {

    public static final Parcelable.Creator<EmptyCredential> CREATOR = new EmptyCredentialCreator();

    public static EmptyCredential createEmpty() {
        return new EmptyCredential();
    }

    /**
     * Package-private, so code outside the package gets instances only through createEmpty.
     */
    EmptyCredential() {
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // no fields, only the object header
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
    }
}
