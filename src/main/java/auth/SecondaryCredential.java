/*
 * ProviderCredential subtype that also keeps a SecondaryProvider reference, stored without checks.
 */
package auth;

public class SecondaryCredential extends ProviderCredential {

    private SecondaryProvider secondary;

    public SecondaryCredential(String token, String secret, SecondaryProvider secondary) {
        super(token, secret);
        this.secondary = secondary;
    }
}
