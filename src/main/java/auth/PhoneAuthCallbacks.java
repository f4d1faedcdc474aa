/*
 * Callback base for phone verification: subclasses must handle completion and failure. The
 * code-sent callback does nothing by default, and the auto-retrieval timeout only logs at debug
 * level.
 */
package auth;

import com.google.android.gms.common.logging.Logger;
import com.google.firebase.FirebaseException;

public abstract class PhoneAuthCallbacks {

    /**
     * One shared logger for every instance, tagged with the provider name.
     */
    private static final Logger logger = new Logger("PhoneAuthProvider");

    public abstract void onVerificationCompleted(PhoneAuthCredential credential);

    public abstract void onVerificationFailed(FirebaseException exception);

    public void onCodeSent(String verificationId, EmptyCredential credential){
    }

    public void onCodeAutoRetrievalTimeOut(String verificationId) {
        logger.d("Sms auto retrieval timed-out.");
    }
}
