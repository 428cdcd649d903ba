/*
 * Takes the gate's answer for a RecordingSession. Only on the main thread and with a true answer
 * does it attach an audio sink, and a video sink for video sessions, to the borrowed sources, then
 * completes readyFuture with buildState(). RecordingCloseAttempt later reads the attached, added
 * and sinkError flags set here to decide which sinks to remove.
 */
package app.recording;

import android.os.Looper;

import adapter.CallbackAdapter;

import com.valsaza.webrtc.NonetReceivedSources;
import com.valsaza.webrtc.record.ReceivedRecordRenderer;

import java.util.function.Consumer;

public final class RecordingConfirmation implements Consumer<Boolean> {
    public final RecordingSession owner;

    public RecordingConfirmation(RecordingSession owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Boolean ready) {
        // Unboxing runs before the try, so a null answer throws NullPointerException without
        // recording a failure.
        boolean confirmed = ready;
        try {
            if (Looper.myLooper() != Looper.getMainLooper()
                    || !confirmed) {
                throw new IllegalStateException(
                        "Recording platform confirmation unavailable");
            }
            owner.checkPlatformThread();
            ReceivedRecordRenderer currentRenderer = owner.renderer;
            NonetReceivedSources.Borrowed currentSources = owner.sources;
            owner.audioSink = new AudioSinkAdapter(owner, currentRenderer);
            // attached is set before addSink. If addSink throws, sinkError marks the sink's
            // ownership as uncertain, and the close then refuses to treat it as released.
            owner.audioAttached = true;
            try {
                currentSources.audio().addSink(owner.audioSink);
                owner.audioAdded = true;
            } catch (Throwable error) {
                owner.sinkError = true;
                throw error;
            }
            owner.checkPlatformThread();
            if (owner.hasVideo) {
                owner.videoSink = new CallbackAdapter(3,
                        owner, currentRenderer);
                owner.videoAttached = true;
                try {
                    currentSources.video().addSink(owner.videoSink);
                    owner.videoAdded = true;
                } catch (Throwable error) {
                    owner.sinkError = true;
                    throw error;
                }
            }
            owner.checkPlatformThread();
            // An error the renderer reports after both sinks are attached still fails the whole
            // start.
            if (currentRenderer.recordingError() != null) {
                throw new IllegalStateException(
                        "Received encoder unavailable");
            }
            owner.started = true;
            owner.readyFuture.complete(owner.buildState());
        } catch (Throwable error) {
            try {
                owner.recordFailure(error);
                owner.finish(true);
            } finally {
                // The finally makes releaseResources() run even when recording the failure or
                // finishing throws. The success path also calls it, below.
                owner.releaseResources();
            }
            return;
        }
        owner.releaseResources();
    }
}
