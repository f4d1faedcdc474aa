package auth;

/**
 * Final ProviderCredential subtype that only forwards token and secret to its superclass.
 */
public final class MicrosoftCredential extends ProviderCredential {

    public MicrosoftCredential(String token, String secret) {
        super(token, secret);
    }
}
