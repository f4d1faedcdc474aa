/*
 * YahooCredential subtype that also keeps a tenant id, stored as given without checks.
 */
package auth;

public final class OidcCredential extends YahooCredential {
    private final String tenantId;

    public OidcCredential(String token, String secret, String tenantId) {
        super(token, secret);
        this.tenantId = tenantId;
    }
}
