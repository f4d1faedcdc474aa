/*
 * Base for OidcCredential; it passes token and secret to ProviderCredential unchanged.
 */
package auth;

public class YahooCredential extends ProviderCredential {

    public YahooCredential(String token, String secret) {
        super(token, secret);
    }
}
