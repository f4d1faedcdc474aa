/*
 * Immutable wrapper that stores one token as given and returns it.
 */
package auth;

public class TokenHolder {
    private final String token;

    public TokenHolder(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
