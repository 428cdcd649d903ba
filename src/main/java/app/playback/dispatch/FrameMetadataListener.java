package app.playback.dispatch;

import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

/**
 * The frame metadata listener a VideoSink2 reports to: Media3's, under the name the sink code uses.
 */
public interface FrameMetadataListener extends VideoFrameMetadataListener {
}
