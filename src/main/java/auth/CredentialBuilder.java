/*
 * Fluent holder built on ProviderCredential: each setter stores one value and returns this, so
 * calls can be chained after the constructor.
 */
package auth;

public final class CredentialBuilder extends ProviderCredential {
    private AuthCredential credential;
    /**
     * Separate from the secret handed to the superclass constructor; setSecret changes only this
     * field.
     */
    private String secret;
    private String nonce;

    public CredentialBuilder(String token, String secret) {
        super(token, secret);
    }

    public final CredentialBuilder setCredential(AuthCredential credential) {
        this.credential = credential;
        return this;
    }

    public final CredentialBuilder setSecret(String secret) {
        this.secret = secret;
        return this;
    }

    public final CredentialBuilder setNonce(String nonce) {
        this.nonce = nonce;
        return this;
    }
}
