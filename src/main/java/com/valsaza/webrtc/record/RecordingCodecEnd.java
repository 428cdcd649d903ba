/*
 * Ends a codec stream in two phases: signal end of input once, then run drain until it reports end
 * of output. A failure in either phase is stored and rethrown by each later finish(), while a call
 * after output ended returns at once.
 */
package com.valsaza.webrtc.record;

public final class RecordingCodecEnd {
  @FunctionalInterface
  public interface Signal {
    void run() throws Exception;
  }

  @FunctionalInterface
  public interface Drain {
    boolean run() throws Exception;
  }

  private boolean inputEnded;
  private boolean attempted;
  private boolean outputEnded;
  private Exception failure;

  public boolean ended() {
    return outputEnded;
  }

  public void finish(Signal signal, Drain drain) {
    try {
      if (outputEnded) return;
      if (failure != null) throw failure;
      // The signal is tried at most once, even if it throws.
      if (!attempted) {
        attempted = true;
        try {
          signal.run();
          inputEnded = true;
        } catch (Exception exception) {
          failure = exception;
          throw exception;
        }
      }
      if (!inputEnded) throw new IllegalStateException("Codec input EOS unconfirmed");
      while (!outputEnded) {
        // Checked each pass; an interrupt is not stored as a failure, so a later finish() resumes
        // draining.
        if (Thread.currentThread().isInterrupted()) {
          throw new InterruptedException("Codec drain interrupted");
        }
        try {
          outputEnded = drain.run();
        } catch (Exception exception) {
          failure = exception;
          throw exception;
        }
      }
    } catch (Exception exception) {
      throw sneakyThrow(exception);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
