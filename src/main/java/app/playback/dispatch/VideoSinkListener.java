package app.playback.dispatch;

/**
 * The listener that VideoSink2.setListener takes: a VideoListener.
 */
public interface VideoSinkListener extends VideoListener {
}
