package auth;

/**
 * Single accessor for a token string.
 */
public interface TokenHolder {
    String getToken();
}
