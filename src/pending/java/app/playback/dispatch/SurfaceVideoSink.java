/*
 * Renders decoded frames straight to an output Surface through a VideoPipeline, with no effects.
 * configure records size and stream-offset changes keyed to the time after the last queued input.
 * handleInputFrame queues each frame's timestamp, and render hands timing to a
 * FrameQueueController that reads those queues. setSkipFrames and flush reset timing state, and
 * -9223372036854775807 (Long.MIN_VALUE + 1) marks an unset time throughout. Several optional
 * operations throw UnsupportedOperationException, and isReady and isFormatSupported always return
 * true.
 */
package app.playback.dispatch;

import app.nearby.parcel.CollectionUtil;

import android.view.Surface;

import androidx.media3.common.Format;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.LongArrayQueue;
import androidx.media3.common.util.Size;
import androidx.media3.common.util.TimedValueQueue;
import androidx.media3.exoplayer.ExoPlaybackException;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

public final class SurfaceVideoSink
implements VideoSink2 {
    public final VideoPipeline pipeline;
    public final FrameQueueController frameController;
    public final VideoClock clock;
    /**
     * Frame timestamp providers in arrival order; one is added per input frame, and setSkipFrames
     * empties them.
     */
    public final ArrayDeque pendingFrames;
    public Surface surface;
    public Format inputFormat;
    /**
     * Last stream offset passed to configure. It starts unset, so the first configure always
     * applies its offset.
     */
    public long lastPositionUs;
    public VideoListener outputListener;
    /**
     * Runs the per-frame task from handleInputFrame; setListener replaces it with the direct
     * executor.
     */
    public Executor listenerExecutor;
    public FrameMetadataListener metadataListener;

    public SurfaceVideoSink(VideoPipeline videoPipeline, VideoClock videoClock, Clock clockSource) {
        this.pipeline = videoPipeline;
        this.clock = videoClock;
        // The pipeline gets the clock source before the controller is built around it.
        videoPipeline.clockSource = clockSource;
        this.frameController = new FrameQueueController(new t3.D_2(this), videoPipeline, videoClock);
        this.pendingFrames = new ArrayDeque<>();
        Format.Builder formatBuilder = new Format.Builder();
        this.inputFormat = formatBuilder.build();
        this.lastPositionUs = -9223372036854775807L;
        this.outputListener = VideoListener.NONE;
        this.listenerExecutor = new ExecutorAdapter(0);
        this.metadataListener = new NoopFrameMetadataListener();
    }

    @Override
    public final void release() {
    }

    @Override
    public final void setListener(FrameListenerAdapter frameListenerAdapter) {
        this.outputListener = frameListenerAdapter;
        // After a listener is set, callbacks go through MoreExecutors.directExecutor() instead of
        // the initial adapter.
        this.listenerExecutor = MoreExecutors.directExecutor();
    }

    @Override
    public final void configure(Format format, long streamOffsetUs, int i, List effects) {
        // Effects are rejected: a non-empty list fails checkArgument.
        CollectionUtil.checkArgument(effects.isEmpty());
        int width = format.width;
        int height = format.height;
        Format currentFormat = this.inputFormat;
        int currentWidth = currentFormat.width;
        FrameQueueController frameQueueController = this.frameController;
        // Compares against the previous format before it is replaced below. A new size is queued
        // to apply after the last input: with the last input at 5000 µs it is queued at 5001, and
        // with no input yet at 0.
        if (width != currentWidth || height != currentFormat.height) {
            TimedValueQueue sizeChanges = frameQueueController.sizeChanges;
            long lastInputTimeUs = frameQueueController.lastInputTimeUs;
            sizeChanges.add(lastInputTimeUs == -9223372036854775807L ? 0L : lastInputTimeUs + 1L, new VideoSize(width, height));
        }
        float frameRate = format.frameRate;
        if (frameRate != this.inputFormat.frameRate) {
            this.pipeline.setFrameRate(frameRate);
        }
        this.inputFormat = format;
        // With no frames queued, a new offset applies at once and the frame renderer is notified.
        // Otherwise it waits in offsetChanges, keyed after the last input, or at Long.MIN_VALUE /
        // 2 when no input time is set.
        if (streamOffsetUs != this.lastPositionUs) {
            if (frameQueueController.timestamps.isEmpty()) {
                frameQueueController.frameRenderer.onStreamChanged(i);
                frameQueueController.streamOffsetUs = streamOffsetUs;
            } else {
                TimedValueQueue offsetChanges = frameQueueController.offsetChanges;
                long lastInputTimeUs = frameQueueController.lastInputTimeUs;
                offsetChanges.add(lastInputTimeUs == -9223372036854775807L ? -4611686018427387904L : lastInputTimeUs + 1L, streamOffsetUs);
            }
            this.lastPositionUs = streamOffsetUs;
        }
    }

    @Override
    public final void setOutputSurface(Surface surface, Size callback) {
        this.surface = surface;
        this.pipeline.setOutputSurface(surface);
    }

    @Override
    public final void setSkipFrames(boolean includeInputTimestamps) {
        if (includeInputTimestamps) {
            VideoPipeline videoPipeline = this.pipeline;
            videoPipeline.callbacks.reset();
            videoPipeline.lastFrameTimeUs = -9223372036854775807L;
            videoPipeline.lastPresentationTimeUs = -9223372036854775807L;
            // Caps the first-frame state at 1: 2 becomes 1 and 0 stays 0.
            videoPipeline.firstFrameState = Math.min(videoPipeline.firstFrameState, 1);
            videoPipeline.resumeDeadline = -9223372036854775807L;
        }
        this.clock.reset();
        FrameQueueController frameQueueController = this.frameController;
        TimedValueQueue sizeChanges = frameQueueController.sizeChanges;
        LongArrayQueue timestamps = frameQueueController.timestamps;
        // Empties the timestamp queue.
        timestamps.clear();
        frameQueueController.lastInputTimeUs = -9223372036854775807L;
        frameQueueController.lastOutputTimeUs = -9223372036854775807L;
        frameQueueController.endOfStreamTimeUs = -9223372036854775807L;
        TimedValueQueue offsetChanges = frameQueueController.offsetChanges;
        // Queued offset changes collapse to the newest one, which becomes the current offset
        // immediately. For example, offsets queued at 100 and 200 µs leave the 200 µs entry's
        // offset in force.
        if (offsetChanges.size() > 0) {
            CollectionUtil.checkState(offsetChanges.size() > 0);
            while (offsetChanges.size() > 1) {
                offsetChanges.pollFirst();
            }
            Object object = offsetChanges.pollFirst();
            Objects.requireNonNull(object);
            frameQueueController.streamOffsetUs = (Long) object;
        }
        // Queued sizes also collapse to the newest one, which is re-queued at time 0 so it applies
        // from the next frame.
        if (sizeChanges.size() > 0) {
            CollectionUtil.checkState(sizeChanges.size() > 0);
            while (sizeChanges.size() > 1) {
                sizeChanges.pollFirst();
            }
            Object object = sizeChanges.pollFirst();
            Objects.requireNonNull(object);
            sizeChanges.add(0L, (VideoSize) object);
        }
        this.pendingFrames.clear();
    }

    @Override
    public final void setEffects(List effects) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Surface getSurface() {
        Surface surface = this.surface;
        // Throws NullPointerException if no surface was set, or after onPlaybackStopped has
        // cleared it.
        Objects.requireNonNull(surface);
        return surface;
    }

    @Override
    public final void reset() {
        this.clock.reset();
        this.pipeline.reset();
    }

    @Override
    public final boolean handleInputFrame(long presentationTimeUs, FrameTimestampProvider frameTimestampProvider) {
        // Every frame is accepted: its provider and timestamp are queued, and a new input clears
        // any end-of-stream mark set before it.
        this.pendingFrames.add(frameTimestampProvider);
        FrameQueueController frameQueueController = this.frameController;
        LongArrayQueue timestamps = frameQueueController.timestamps;
        // When full, the queue doubles its capacity.
        timestamps.add(presentationTimeUs);
        frameQueueController.lastInputTimeUs = presentationTimeUs;
        frameQueueController.endOfStreamTimeUs = -9223372036854775807L;
        this.listenerExecutor.execute(new DispatchTask(0, this));
        return true;
    }

    @Override
    public final void flush() {
        this.clock.reset();
        VideoPipeline videoPipeline = this.pipeline;
        // Stops the pipeline and cancels any pending command before update runs.
        videoPipeline.started = false;
        videoPipeline.resumeDeadline = -9223372036854775807L;
        RequestCallbacks requestCallbacks = videoPipeline.callbacks;
        requestCallbacks.active = false;
        CommandRunnable command = requestCallbacks.command;
        if (command != null) {
            command.cancel();
        }
        requestCallbacks.update();
    }

    @Override
    public final void setVideoScalingMode(int videoScalingMode) {
        RequestCallbacks requestCallbacks = this.pipeline.callbacks;
        // An unchanged mode returns early, so no surface update happens.
        if (requestCallbacks.scalingMode == videoScalingMode) {
            return;
        }
        requestCallbacks.scalingMode = videoScalingMode;
        requestCallbacks.updateSurface(true);
    }

    @Override
    public final void setPlaybackSpeed(float speed) {
        this.pipeline.setPlaybackSpeed(speed);
    }

    @Override
    public final void setStartTimeUs(long startTimeUs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setSuspended(boolean suspended) {
        this.pipeline.setSuspended(suspended);
    }

    @Override
    public final void onPlaybackStopped() {
        // Clearing the surface here makes getSurface throw until a new one is set.
        this.surface = null;
        this.pipeline.setOutputSurface(null);
    }

    @Override
    public final boolean drainOutputBuffer(boolean force) {
        return this.pipeline.drain(force);
    }

    @Override
    public final boolean isFormatSupported(Format format) {
        return true;
    }

    @Override
    public final void setRenderListener(FrameMetadataListener renderListener) {
        this.metadataListener = renderListener;
    }

    @Override
    public final void dropFrames() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void render(long positionUs, long elapsedRealtimeUs) throws VideoSinkException {
        try {
            this.frameController.render(positionUs, elapsedRealtimeUs);
        } catch (ExoPlaybackException e) {
            // Playback errors surface as VideoSinkException carrying the current input format.
            throw new VideoSinkException(e, this.inputFormat);
        }
    }

    @Override
    public final void signalEndOfStream() {
        FrameQueueController frameQueueController = this.frameController;
        // With no input ever queued, input and output times are both set to Long.MIN_VALUE so
        // isEnded sees end of stream as reached.
        if (frameQueueController.lastInputTimeUs == -9223372036854775807L) {
            frameQueueController.lastInputTimeUs = Long.MIN_VALUE;
            frameQueueController.lastOutputTimeUs = Long.MIN_VALUE;
        }
        // Otherwise end of stream is the last queued input, for example 9000 µs, and isEnded stays
        // false until output reaches it.
        frameQueueController.endOfStreamTimeUs = frameQueueController.lastInputTimeUs;
    }

    @Override
    public final void start() {
        VideoPipeline videoPipeline = this.pipeline;
        // Only moves state 0 to 1; later states are left as they are.
        if (videoPipeline.firstFrameState == 0) {
            videoPipeline.firstFrameState = 1;
        }
    }

    @Override
    public final boolean isEnded() {
        FrameQueueController frameQueueController = this.frameController;
        long endOfStreamTimeUs = frameQueueController.endOfStreamTimeUs;
        // Ended only once end of stream is signalled and the last output time equals it.
        return endOfStreamTimeUs != -9223372036854775807L && frameQueueController.lastOutputTimeUs == endOfStreamTimeUs;
    }

    @Override
    public final boolean isReady() {
        return true;
    }
}
