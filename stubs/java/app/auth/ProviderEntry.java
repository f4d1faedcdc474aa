// Stands in for firebase-auth's DefaultFirebaseUserInfo (com.google.firebase.auth.internal, an
// obfuscated zz* class): one provider record of a user. The records the auth service sends carry
// no data here, as that service isn't served.
package app.auth;

import authapi.ProviderUserInfo;
import authapi.UserPayload;

public final class ProviderEntry {
    private final String providerId;
    private final String payload;

    public ProviderEntry(UserPayload userInfo, String providerId) {
        this.providerId = providerId;
        this.payload = null;
    }

    /**
     * Ignores providerInfo here, unlike firebase-auth, which reads its fields.
     */
    public ProviderEntry(ProviderUserInfo providerInfo) {
        this.providerId = null;
        this.payload = null;
    }

    public String getProviderId() {
        return providerId;
    }

    /** The provider's raw user info (JSON), if any. */
    public String getPayload() {
        return payload;
    }
}
