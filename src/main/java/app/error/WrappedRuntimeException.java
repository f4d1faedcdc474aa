package app.error;

/**
 * The message and cause live in its own fields, and the overrides return them. They are not passed
 * to the superclass constructor.
 */
public class WrappedRuntimeException extends RuntimeException {
    private final java.lang.Throwable cause;
    private final String message;

    public WrappedRuntimeException(String message, java.lang.Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    @Override
    public java.lang.Throwable getCause() {
        return this.cause;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
