package auth;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.FirebaseException;

/**
 * Token is checked as non-empty; the secret goes to the exception superclass unchecked.
 */
public class ProviderCredential extends FirebaseException {
    private final String token;

    /**
     * @param token  stored value, must not be empty
     * @param secret passed on to the superclass
     */
    public ProviderCredential(String token, String secret) {
        super(secret);
        // Runs after the superclass constructor, so an empty token fails only after super(secret)
        // has run.
        this.token = Preconditions.checkNotEmpty(token);
    }
}
