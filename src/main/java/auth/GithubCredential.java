/*
 * ProviderCredential subtype with no state of its own; token and secret go straight to the
 * superclass.
 */
package auth;

public class GithubCredential extends ProviderCredential {

    public GithubCredential(String token, String secret) {
        super(token, secret);
    }
}
