/*
 * Abstract credential that adds getters for an id token, an access token and a secret.
 */
package auth;

public abstract class OAuthCredential extends AuthCredential{
    public abstract String getIdToken();
    public abstract String getAccessToken();

    public abstract String getSecret();
}
