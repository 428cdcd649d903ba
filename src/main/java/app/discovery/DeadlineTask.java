/*
 * Turns an absolute deadline into a socket read timeout. Each invoke reads the time from the
 * injected clock and sets the time left as the socket's SO_TIMEOUT. It throws
 * SocketTimeoutException once the deadline has passed or the cancelled function returns true.
 * Because it is a Function0 returning Unit, each call refreshes the timeout against the same
 * deadline.
 */
package app.discovery;

import app.sqlite.TaskRunner;
import app.sqlite.ValueFactory;
import java.net.Socket;
import java.net.SocketTimeoutException;
import kotlin.Unit;

public final class DeadlineTask implements kotlin.jvm.functions.Function0 {
    public final long deadlineMillis;
    public final kotlin.jvm.functions.Function0 clock;
    public final Socket socket;
    public final kotlin.jvm.functions.Function0 cancelled;

    public DeadlineTask(long deadlineMillis, kotlin.jvm.functions.Function0 clock, kotlin.jvm.functions.Function0 cancelled, Socket socket) {
        this.deadlineMillis = deadlineMillis;
        this.clock = clock;
        this.cancelled = cancelled;
        this.socket = socket;
    }

    @Override
    public final Object invoke() {
        try {
            long now = ((Number) this.clock.invoke()).longValue();
            long remaining = this.deadlineMillis - now;

            // Example: a deadline of 10_000 with the clock at 9_250 leaves 750, so the timeout
            // becomes 750 ms. At 10_000 the remaining time is 0 and this throws, so setSoTimeout
            // never gets 0, which would mean no timeout at all.
            if (remaining <= 0 || (Boolean) this.cancelled.invoke()) {
                throw new SocketTimeoutException("Local proxy proof deadline");
            }

            // remaining is in the clock's units, and setSoTimeout reads it as milliseconds.
            this.socket.setSoTimeout((int) remaining);
            return Unit.INSTANCE;
        } catch (Throwable th) {
            // The caught exception, including the checked SocketTimeoutException, leaves unwrapped
            // even though invoke declares no checked exceptions.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
