/*
 * ProviderCredential subtype with no state of its own; it passes token and secret on unchanged.
 */
package auth;

public class AppleCredential extends ProviderCredential {

    public AppleCredential(String token, String secret) {
        super(token, secret);
    }
}
