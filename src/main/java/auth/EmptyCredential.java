package auth;

import android.os.Parcel;
import android.os.Parcelable;

public class EmptyCredential extends b5.a_2 {

    /**
     * Parcelable lookup reads this static field by name, so it must stay public, static and named
     * CREATOR.
     */
    public static final Parcelable.Creator<EmptyCredential> CREATOR = new EmptyCredentialCreator();

    public static EmptyCredential createEmpty() {
        return new EmptyCredential();
    }

    EmptyCredential() {
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // no fields, only the object header
        b5.c_2.b(parcel, b5.c_2.a(parcel));
    }
}
