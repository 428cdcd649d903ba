package app.playback.dispatch;

import androidx.media3.exoplayer.video.VideoSink;

/**
 * The handler of one input frame given to VideoSink2.handleInputFrame: Media3's video frame
 * handler, under the name the sink code uses.
 */
public interface FrameCallback extends VideoSink.VideoFrameHandler {
}
