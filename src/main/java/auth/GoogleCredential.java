/*
 * Final ProviderCredential subtype that only forwards token and secret to its superclass.
 */
package auth;

public final class GoogleCredential extends ProviderCredential {

    public GoogleCredential(String token, String secret) {
        super(token, secret);
    }
}
