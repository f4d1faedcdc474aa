// Stands in for firebase-auth's DefaultFirebaseUser (com.google.firebase.auth.internal, an
// obfuscated zz* class): the signed-in user built from the auth service's account info. That
// service isn't served, so the user has no uid here.
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

import auth.IdpCredential;
import auth.Response;

public final class SignInResponse extends Response {
    public static final Parcelable.Creator<SignInResponse> CREATOR = new Parcelable.Creator<SignInResponse>() {
        @Override
        public SignInResponse createFromParcel(Parcel parcel) {
            String appName = parcel.readString();
            SignInResponse response = new SignInResponse(appName == null ? null : FirebaseApp.getInstance(appName),
                    new ArrayList<>());
            response.setSignedIn(parcel.readInt() != 0);
            return response;
        }

        @Override
        public SignInResponse[] newArray(int size) {
            return new SignInResponse[size];
        }
    };

    private final FirebaseApp app;
    private final List<ProviderEntry> providerData;
    private UserMetadata metadata;
    private boolean signedIn;
    private IdpCredential idpCredential;
    private List<Object> secondFactors;

    public SignInResponse(FirebaseApp app, List<ProviderEntry> providerData) {
        this.app = app;
        this.providerData = providerData;
    }

    /** Sets the sign-in and creation times. */
    public void setMetadata(UserMetadata metadata) {
        this.metadata = metadata;
    }

    /** Sets the flag isSignedIn reports. */
    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    /** Sets the identity-provider credential returned with the user. */
    public void setIdpCredential(IdpCredential idpCredential) {
        this.idpCredential = idpCredential;
    }

    /** Sets the second factors. */
    public void setSecondFactors(List<Object> secondFactors) {
        this.secondFactors = secondFactors;
    }

    public List<ProviderEntry> getProviderData() {
        return providerData;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public IdpCredential getIdpCredential() {
        return idpCredential;
    }

    /**
     * Always null in this stub; firebase-auth's user gives its uid.
     */
    @Override
    public String getUid() {
        return null;
    }

    @Override
    public List<String> getProviders() {
        List<String> providers = new ArrayList<>();
        for (ProviderEntry entry : providerData) {
            if (entry.getProviderId() != null) {
                providers.add(entry.getProviderId());
            }
        }
        return providers;
    }

    /**
     * Only the app name and signed-in flag are parcelled here; firebase-auth's user parcels all
     * its fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(app == null ? null : app.getName());
        parcel.writeInt(signedIn ? 1 : 0);
    }
}
