/*
 * Wraps one media3 renderer so that its teardown can be checked after the player is released. Only
 * the teardown calls do any bookkeeping. Playback calls such as render, enable or start pass
 * straight through, so a failure in them leaves both flags unchanged.
 */
package app.mp4.recording;

import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.MediaClock;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.RendererConfiguration;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.SampleStream;

import java.io.IOException;

/**
 * Forwards every call unchanged. For disable, reset, stop and release it records a throw in
 * rendererFailed. rendererReleased is set only when release returns. RendererFactory.allReady
 * reads both flags.
 */
public final class GuardedRenderer implements Renderer {
    public final Renderer delegate;
    /**
     * volatile, so that once release returns, a reader on another thread sees the write.
     */
    public volatile boolean rendererReleased;
    /**
     * Once set, nothing in this class clears it, so one failed teardown call keeps allReady false
     * for good.
     */
    public volatile boolean rendererFailed;
    /**
     * Not volatile, and set before the delegate is called. A repeated release therefore never
     * reaches the delegate a second time.
     */
    public boolean releaseStarted;

    public GuardedRenderer(Renderer delegate) {
        // Rejected up front because every method dereferences the delegate without checking it.
        if (delegate == null) {
            throw new IllegalArgumentException("Missing original preview renderer");
        }
        this.delegate = delegate;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public int getState() {
        return delegate.getState();
    }

    @Override
    public void init(int shift, PlayerId clock, Clock source) {
        delegate.init(shift, clock, source);
    }

    @Override
    public boolean hasReadStreamToEnd() {
        return delegate.hasReadStreamToEnd();
    }

    @Override
    public boolean isCurrentStreamFinal() {
        return delegate.isCurrentStreamFinal();
    }

    @Override
    public void render(long time, long realtime) throws ExoPlaybackException {
        delegate.render(time, realtime);
    }

    @Override
    public void disable() {
        // The error is flagged and then rethrown unchanged, so the caller handles it exactly as it
        // would without the wrapper.
        try {
            delegate.disable();
        } catch (RuntimeException | Error error) {
            rendererFailed = true;
            throw error;
        }
    }

    @Override
    public boolean isEnded() {
        return delegate.isEnded();
    }

    @Override
    public long getDurationToProgressUs(long timeUs, long realtime) {
        return delegate.getDurationToProgressUs(timeUs, realtime);
    }

    @Override
    public void enable(RendererConfiguration span, Format[] format, SampleStream formats, long time, boolean joining, boolean mayRenderStartOfStream, long startPositionUs, long offsetUs, MediaSource.MediaPeriodId map) throws ExoPlaybackException {
        delegate.enable(span, format, formats, time, joining, mayRenderStartOfStream, startPositionUs, offsetUs, map);
    }

    @Override
    public void enableMayRenderStartOfStream() {
        delegate.enableMayRenderStartOfStream();
    }

    @Override
    public void maybeThrowStreamError() throws IOException {
        delegate.maybeThrowStreamError();
    }

    @Override
    public void setTimeline(Timeline param) {
        delegate.setTimeline(param);
    }

    @Override
    public void replaceStream(Format[] format, SampleStream source, long time, long realtime, MediaSource.MediaPeriodId map) throws ExoPlaybackException {
        delegate.replaceStream(format, source, time, realtime, map);
    }

    @Override
    public void resetPosition(long time) throws ExoPlaybackException {
        delegate.resetPosition(time);
    }

    @Override
    public RendererCapabilities getCapabilities() {
        return delegate.getCapabilities();
    }

    @Override
    public void setPlaybackSpeed(float speed, float targetSpeed) throws ExoPlaybackException {
        delegate.setPlaybackSpeed(speed, targetSpeed);
    }

    @Override
    public void handleMessage(int what, Object object) throws ExoPlaybackException {
        delegate.handleMessage(what, object);
    }

    @Override
    public void release() {
        // First call only: the delegate's release runs once. For example, a release that threw
        // leaves rendererReleased false, so any later call ends in the IllegalStateException
        // below. A release that succeeded makes later calls do nothing.
        if (!releaseStarted) {
            releaseStarted = true;
            try {
                delegate.release();
                rendererReleased = true;
            } catch (RuntimeException | Error error) {
                rendererFailed = true;
                throw error;
            }
        } else if (!rendererReleased) {
            throw new IllegalStateException("Original preview renderer release remains uncertain");
        }
    }

    @Override
    public void reset() {
        try {
            delegate.reset();
        } catch (RuntimeException | Error error) {
            rendererFailed = true;
            throw error;
        }
    }

    @Override
    public SampleStream getStream() {
        return delegate.getStream();
    }

    @Override
    public void start() throws ExoPlaybackException {
        delegate.start();
    }

    @Override
    public void stop() {
        try {
            delegate.stop();
        } catch (RuntimeException | Error error) {
            rendererFailed = true;
            throw error;
        }
    }

    @Override
    public int getTrackType() {
        return delegate.getTrackType();
    }

    @Override
    public void setCurrentStreamFinal() {
        delegate.setCurrentStreamFinal();
    }

    @Override
    public long getReadingPositionUs() {
        return delegate.getReadingPositionUs();
    }

    @Override
    public boolean isReady() {
        return delegate.isReady();
    }

    @Override
    public MediaClock getMediaClock() {
        return delegate.getMediaClock();
    }
}
