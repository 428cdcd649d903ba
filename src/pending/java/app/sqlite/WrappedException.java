/*
 * Runtime exception carrying an ErrorOrigin next to the wrapped cause; getCause returns the stored
 * cause field.
 */
package app.sqlite;

public final class WrappedException extends RuntimeException {
    public final ErrorOrigin origin;
    public final Throwable cause;

    @Override
    public final Throwable getCause() {
        return this.cause;
    }

    public WrappedException(ErrorOrigin origin, Throwable cause) {
        super(cause);
        this.origin = origin;
        this.cause = cause;
    }
}
