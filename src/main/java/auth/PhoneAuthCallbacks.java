package auth;

public abstract class PhoneAuthCallbacks {

    /**
     * One shared logger for all callback instances, tagged with the provider name.
     */
    private static final d5.a_2 logger = new d5.a_2("PhoneAuthProvider");

    public abstract void onVerificationCompleted(PhoneAuthCredential credential);

    public abstract void onVerificationFailed(e7.l_2 exception);

    /**
     * Optional hook; does nothing unless overridden.
     */
    public void onCodeSent(String verificationId, EmptyCredential credential){
    }

    /**
     * Default only logs the timeout; override to react to it.
     */
    public void onCodeAutoRetrievalTimeOut(String verificationId) {
        logger.d("Sms auto retrieval timed-out.");
    }
}
