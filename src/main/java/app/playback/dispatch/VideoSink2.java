/*
 * Declares what a video sink offers: configuring the input format, output surface, speed, scaling
 * and effects; taking input frames; rendering at a playback position; and lifecycle steps such as
 * start, flush, reset and release.
 */
package app.playback.dispatch;

import android.view.Surface;

import androidx.media3.common.Format;
import androidx.media3.common.util.Size;

import java.util.List;

public interface VideoSink2 {
   void setStartTimeUs(long startTimeUs);

   void setOutputSurface(Surface surface, Size size);

   Surface getSurface();

   void setSkipFrames(boolean skipFrames);

   void setPlaybackSpeed(float speed);

   void setVideoScalingMode(int scalingMode);

   void setEffects(List effects);

   void setSuspended(boolean suspended);

   boolean isReady();

   boolean isEnded();

   /**
    * Takes an input frame's timestamp and its callback, and reports the outcome as a boolean.
    */
   boolean handleInputFrame(long timestampUs, FrameCallback callback);

   void signalEndOfStream();

   void release();

   void setListener(VideoSinkListener listener);

   void setRenderListener(FrameMetadataListener listener);

   void flush();

   void dropFrames();

   void onPlaybackStopped();

   void reset();

   boolean isFormatSupported(Format format);

   boolean drainOutputBuffer(boolean shouldSignalEndOfStream);

   void configure(Format inputFormat, long bufferTimestampAdjustmentUs, int length, List effects);

   /**
    * May fail with VideoSinkException, which carries the format involved.
    */
   void render(long positionUs, long elapsedRealtimeUs) throws VideoSinkException;

   void start();
}
