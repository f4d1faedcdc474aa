package auth;

/**
 * Final ProviderCredential subtype that only forwards token and secret to its superclass.
 */
public final class LinkedInCredential extends ProviderCredential {

    public LinkedInCredential(String token, String secret) {
        super(token, secret);
    }
}
