package app.playback.dispatch;

import androidx.media3.common.Format;

/** Thrown when a {@link VideoSink2} operation fails. */
public final class VideoSinkException extends Exception {

  /** The format associated with the failure. */
  public final Format format;

  /** Creates an instance. */
  public VideoSinkException(Exception cause, Format format) {
    // Chains the cause, so getCause() returns the underlying failure.
    super(cause);
    this.format = format;
  }
}
