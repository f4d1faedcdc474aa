// Stands in for firebase-auth-api's VerifyAssertionRequest (an obfuscated zz* class): the
// identity-provider tokens of a credential, sent to the sign-in service.
package authapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class IdpCredentialRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<IdpCredentialRequest> CREATOR =
            new Parcelable.Creator<IdpCredentialRequest>() {
                @Override
                public IdpCredentialRequest createFromParcel(Parcel parcel) {
                    String[] values = new String[9];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = parcel.readString();
                    }
                    return new IdpCredentialRequest(values[0], values[1], values[2], values[3], values[4],
                            values[5], values[6], values[7], values[8]).withFlag(parcel.readInt() != 0);
                }

                @Override
                public IdpCredentialRequest[] newArray(int size) {
                    return new IdpCredentialRequest[size];
                }
            };

    private final String[] values;
    private boolean flag;

    /** No caller sets the fourth value. */
    public IdpCredentialRequest(String accessToken, String idToken, String providerId, String fourth,
            String secret, String serverAuthCode, String tenantId, String pendingToken, String nonce) {
        this.values = new String[] {accessToken, idToken, providerId, fourth, secret, serverAuthCode,
                tenantId, pendingToken, nonce};
    }

    public IdpCredentialRequest withFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        for (String value : values) {
            parcel.writeString(value);
        }
        parcel.writeInt(flag ? 1 : 0);
    }
}
