package app.playback.dispatch;

import androidx.media3.common.VideoSize;

/**
 * A listener for video changes.
 */
public interface VideoListener {
  /**
   * An implementation of {@link VideoListener} with empty method implementations.
   */
  NoopVideoListener NONE = new NoopVideoListener();

  /**
   * Called when the size of the video changes.
   *
   * @param videoSize The new video size.
   */
  default void onVideoSizeChanged(VideoSize videoSize) {}

  /**
   * Called when a first frame is rendered.
   */
  default void onFirstFrameRendered() {}

  /**
   * Called when the renderer is enabled; the default does nothing.
   */
  default void onRendererEnabled() {}

  /**
   * Called when the renderer is disabled; the default does nothing.
   */
  default void onRendererDisabled() {}
}
