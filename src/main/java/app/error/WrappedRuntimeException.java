/*
 * An unchecked exception that keeps its own message and cause. Because the superclass is built
 * with no arguments, the overridden getMessage and getCause return these fields.
 */
package app.error;

public class WrappedRuntimeException extends RuntimeException {
    private final Throwable cause;
    private final String message;

    public WrappedRuntimeException(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return this.cause;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
