/*
 * Before a blocking socket step, shrinks the socket's read timeout to the time left until a fixed
 * deadline. It fails early when the deadline has passed or proofCheck already reports true.
 */
package app.discovery;

import java.net.Socket;
import java.net.SocketTimeoutException;

import actions.IndexedAction;

import timing.ClockSource;

public final class SocketDeadlineTask implements kotlin.jvm.functions.Function0 {
  public final IndexedAction proofCheck;
  public final ClockSource clock;
  public final long deadlineMillis;
  public final Socket socket;

  public SocketDeadlineTask(long deadlineMillis, ClockSource clock, IndexedAction proofCheck, Socket socket) {
    this.deadlineMillis = deadlineMillis;
    this.clock = clock;
    this.proofCheck = proofCheck;
    this.socket = socket;
  }

  @Override
  public final Object invoke() {
    try {
      long remaining = this.deadlineMillis - ((Number) this.clock.b()).longValue();
      // A remaining time of 0 must throw rather than reach setSoTimeout, where 0 would mean no
      // timeout; for example, deadline 10000 at clock 9250 sets 750 ms.
      if (remaining <= 0 || ((Boolean) this.proofCheck.b()).booleanValue()) {
        throw new SocketTimeoutException("Local proxy proof deadline");
      }
      this.socket.setSoTimeout((int) remaining);
      return kotlin.Unit.INSTANCE;
    } catch (Throwable error) {
      throw sneakyThrow(error);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
    throw (T) error;
  }}
