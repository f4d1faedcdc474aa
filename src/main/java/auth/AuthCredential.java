package auth;

/**
 * Base of every sign-in credential; the package-private constructor keeps subclasses inside this
 * package.
 */
public abstract class AuthCredential extends b5.a_2 {

    AuthCredential() {
    }

    public abstract String getProviderId();

    public abstract String getSignInMethod();

    /**
     * Each subclass returns a new instance holding the same field values.
     */
    public abstract AuthCredential copy();
}
