package app.playback.dispatch;

import app.nearby.parcel.CollectionUtil;

import a0.f0_2;

import android.view.Surface;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Video sink that sends frames straight to a Surface through the pipeline, with no effects. Queued
 * input timestamps and pending size and offset changes live in the frame controller. Effects,
 * start time and dropFrames throw UnsupportedOperationException.
 */
public final class SurfaceVideoSink
implements VideoSink2 {
    public final VideoPipeline pipeline;
    public final FrameQueueController frameController;
    public final VideoClock clock;
    public final ArrayDeque pendingFrames;
    public Surface surface;
    public a0.p inputFormat;
    public long lastPositionUs;
    public VideoListener outputListener;
    public Executor listenerExecutor;
    public FrameMetadataListener metadataListener;

    public SurfaceVideoSink(VideoPipeline videoPipeline, VideoClock videoClock, d0.A clockSource) {
        this.pipeline = videoPipeline;
        this.clock = videoClock;
        videoPipeline.clockSource = clockSource;
        this.frameController = new FrameQueueController(new t3.D_2(this), videoPipeline, videoClock);
        this.pendingFrames = new ArrayDeque<>();
        a0.o_2 formatBuilder = new a0.o_2();
        this.inputFormat = new a0.p(formatBuilder);
        // -9223372036854775807L, one above Long.MIN_VALUE, marks an unset time in every time field
        // here.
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
        // After a listener is set, callbacks go through j3.a_2.INSTANCE instead of the initial
        // adapter.
        this.listenerExecutor = j3.a_2.INSTANCE;
    }

    @Override
    public final void configure(a0.p format, long streamOffsetUs, int i, List effects) {
        // Only an empty effects list is accepted.
        CollectionUtil.checkArgument(effects.isEmpty());
        int width = format.u;
        int height = format.v;
        a0.p currentFormat = this.inputFormat;
        int currentWidth = currentFormat.u;
        FrameQueueController frameQueueController = this.frameController;
        // A size change is keyed to just after the last queued input, or to 0 when none is queued,
        // so frames already queued keep the old size. Example: last input 5000 µs queues the
        // change at 5001.
        if (width != currentWidth || height != currentFormat.v) {
            Z0.f_2 sizeChanges = frameQueueController.sizeChanges;
            long lastInputTimeUs = frameQueueController.lastInputTimeUs;
            sizeChanges.a(lastInputTimeUs == -9223372036854775807L ? 0L : lastInputTimeUs + 1L, new f0_2(width, height));
        }
        float frameRate = format.y;
        if (frameRate != this.inputFormat.y) {
            this.pipeline.setFrameRate(frameRate);
        }
        this.inputFormat = format;
        if (streamOffsetUs != this.lastPositionUs) {
            // With no queued timestamps the new offset applies at once. Otherwise it is queued
            // from the next input time, or from Long.MIN_VALUE / 2 if no input has arrived.
            if (frameQueueController.timestamps.c == 0) {
                frameQueueController.frameRenderer.onStreamChanged(i);
                frameQueueController.streamOffsetUs = streamOffsetUs;
            } else {
                Z0.f_2 offsetChanges = frameQueueController.offsetChanges;
                long lastInputTimeUs = frameQueueController.lastInputTimeUs;
                offsetChanges.a(lastInputTimeUs == -9223372036854775807L ? -4611686018427387904L : lastInputTimeUs + 1L, streamOffsetUs);
            }
            this.lastPositionUs = streamOffsetUs;
        }
    }

    @Override
    public final void setOutputSurface(Surface surface, d0.s_2 callback) {
        this.surface = surface;
        this.pipeline.setOutputSurface(surface);
    }

    @Override
    public final void setSkipFrames(boolean includeInputTimestamps) {
        // When true, the pipeline's callbacks and timing are reset and firstFrameState is lowered
        // to at most 1.
        if (includeInputTimestamps) {
            VideoPipeline videoPipeline = this.pipeline;
            videoPipeline.callbacks.reset();
            videoPipeline.lastFrameTimeUs = -9223372036854775807L;
            videoPipeline.lastPresentationTimeUs = -9223372036854775807L;
            videoPipeline.firstFrameState = Math.min(videoPipeline.firstFrameState, 1);
            videoPipeline.resumeDeadline = -9223372036854775807L;
        }
        this.clock.reset();
        FrameQueueController frameQueueController = this.frameController;
        Z0.f_2 sizeChanges = frameQueueController.sizeChanges;
        Z0.h_2 timestamps = frameQueueController.timestamps;
        // Empties the timestamp ring: head 0, tail -1, count 0.
        timestamps.a = 0;
        timestamps.b = -1;
        timestamps.c = 0;
        frameQueueController.lastInputTimeUs = -9223372036854775807L;
        frameQueueController.lastOutputTimeUs = -9223372036854775807L;
        frameQueueController.endOfStreamTimeUs = -9223372036854775807L;
        Z0.f_2 offsetChanges = frameQueueController.offsetChanges;
        // Of the queued offset changes only the newest survives, and it becomes current
        // immediately.
        if (offsetChanges.h() > 0) {
            CollectionUtil.checkState(offsetChanges.h() > 0);
            while (offsetChanges.h() > 1) {
                offsetChanges.e();
            }
            Object object = offsetChanges.e();
            Objects.requireNonNull(object);
            frameQueueController.streamOffsetUs = (Long) object;
        }
        // Likewise only the newest size change is kept, re-queued at time 0.
        if (sizeChanges.h() > 0) {
            CollectionUtil.checkState(sizeChanges.h() > 0);
            while (sizeChanges.h() > 1) {
                sizeChanges.e();
            }
            Object object = sizeChanges.e();
            Objects.requireNonNull(object);
            sizeChanges.a(0L, (f0_2) object);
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
        this.pendingFrames.add(frameTimestampProvider);
        FrameQueueController frameQueueController = this.frameController;
        Z0.h_2 timestamps = frameQueueController.timestamps;
        int size = timestamps.c;
        long[] values = (long[]) timestamps.e;
        // When full, the ring doubles. d is capacity minus 1 and is used as the index mask, which
        // relies on the capacity being a power of two; doubling keeps that. Elements are copied
        // out in order: with capacity 4 and head 2, slots 2 and 3 come first, then 0 and 1,
        // leaving head 0 and tail 3.
        if (size == values.length) {
            int newCapacity = values.length << 1;
            // A shift that overflows comes out negative.
            if (newCapacity < 0) {
                throw new IllegalStateException();
            }
            long[] newValues = new long[newCapacity];
            int head = timestamps.a;
            int tailLength = values.length - head;
            System.arraycopy(values, head, newValues, 0, tailLength);
            System.arraycopy((long[]) timestamps.e, 0, newValues, tailLength, head);
            timestamps.a = 0;
            timestamps.b = timestamps.c - 1;
            timestamps.e = newValues;
            timestamps.d = newCapacity - 1;
        }
        int index = (timestamps.b + 1) & timestamps.d;
        timestamps.b = index;
        ((long[]) timestamps.e)[index] = presentationTimeUs;
        timestamps.c++;
        frameQueueController.lastInputTimeUs = presentationTimeUs;
        // New input cancels any pending end of stream.
        frameQueueController.endOfStreamTimeUs = -9223372036854775807L;
        this.listenerExecutor.execute(new DispatchTask(0, this));
        return true;
    }

    @Override
    public final void flush() {
        this.clock.reset();
        VideoPipeline videoPipeline = this.pipeline;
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
        this.surface = null;
        this.pipeline.setOutputSurface(null);
    }

    @Override
    public final boolean drainOutputBuffer(boolean force) {
        return this.pipeline.drain(force);
    }

    @Override
    public final boolean isFormatSupported(a0.p format) {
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
        } catch (h0.l_2 e) {
            throw new VideoSinkException(e, this.inputFormat);
        }
    }

    @Override
    public final void signalEndOfStream() {
        FrameQueueController frameQueueController = this.frameController;
        // With no input ever queued, input and output times are both set to Long.MIN_VALUE so
        // isReady sees end of stream as reached.
        if (frameQueueController.lastInputTimeUs == -9223372036854775807L) {
            frameQueueController.lastInputTimeUs = Long.MIN_VALUE;
            frameQueueController.lastOutputTimeUs = Long.MIN_VALUE;
        }
        frameQueueController.endOfStreamTimeUs = frameQueueController.lastInputTimeUs;
    }

    @Override
    public final void start() {
        VideoPipeline videoPipeline = this.pipeline;
        if (videoPipeline.firstFrameState == 0) {
            videoPipeline.firstFrameState = 1;
        }
    }

    @Override
    public final boolean isReady() {
        FrameQueueController frameQueueController = this.frameController;
        long endOfStreamTimeUs = frameQueueController.endOfStreamTimeUs;
        // Ready only once end of stream is signalled and the last output time equals it.
        return endOfStreamTimeUs != -9223372036854775807L && frameQueueController.lastOutputTimeUs == endOfStreamTimeUs;
    }

    @Override
    public final boolean isEnded() {
        return true;
    }
}
