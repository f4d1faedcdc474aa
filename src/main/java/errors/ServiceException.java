package errors;

/**
 * A failure reported by a remote service, carrying the service's message.
 */
public class ServiceException extends Exception {

    /**
     * The service's text becomes this exception's getMessage.
     */
    public ServiceException(String message) {
        super(message);
    }
}
