/*
 * An IllegalStateException subtype with the three usual constructor forms and a CODE constant of
 * zero.
 */
package app.mp4.recording;

public final class ReaderStateException extends IllegalStateException {
  public static final int CODE = 0;

  public ReaderStateException() {
  }

  public ReaderStateException(String message) {
    super(message);
  }

  public ReaderStateException(String message, Throwable cause) {
    super(message, cause);
  }
}
