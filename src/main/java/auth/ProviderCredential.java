package auth;

/**
 * Token is checked as non-empty; the secret goes to the exception superclass unchecked.
 */
public class ProviderCredential extends e7.l_2 {
    private final String token;

    /**
     * @param token  stored value, must not be empty
     * @param secret passed on to the superclass
     */
    public ProviderCredential(String token, String secret) {
        super(secret);
        // Runs after the superclass constructor, so an empty token fails only after super(secret)
        // has run.
        this.token = a5.q_2.g(token);
    }
}
