/*
 * Runs as the callback of the recording policy check. With a true authorization on the main
 * looper, it attaches an audio sink to the borrowed received audio track and, for durable
 * sessions, a video sink. It then completes the session's result future with its current status.
 * Any failure along the way is recorded and retires the session, and release runs on both the
 * success and failure paths.
 */
package app.mp4.recording;

import android.os.Looper;

import com.valsaza.webrtc.NonetReceivedSources;
import com.valsaza.webrtc.record.ReceivedRecordRenderer;

import java.util.function.Consumer;

import player.PluginCallbacks;

/** Attaches the received sinks once the recording policy is confirmed on the platform thread. */
public final class PlatformConfirmation implements Consumer<Boolean> {
    public final RecordingSession owner;

    public PlatformConfirmation(RecordingSession owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Boolean authorized) {
        RecordingSession owner = this.owner;
        try {
            // A call off the main looper or a false authorization counts as a failure and takes
            // the same cleanup path as an attach error.
            if (Looper.myLooper() != Looper.getMainLooper() || !authorized) {
                throw new IllegalStateException("Recording platform confirmation unavailable");
            }
            owner.requireActive();
            ReceivedRecordRenderer renderer = owner.renderer;
            NonetReceivedSources.Borrowed borrowed = owner.borrowedSources;

            AudioSink audioCallback = new AudioSink(owner, renderer);
            // Ownership is marked before addSink runs, so it is already set if the attach throws.
            owner.sessionListener = audioCallback;
            owner.audioSinkOwned = true;

            try {
                borrowed.audio().addSink(audioCallback);
                owner.audioSinkAttached = true;
            } catch (Throwable audioError) {
                owner.sinkAttachFailed = true;
                throw audioError;
            }

            // The session can retire while a sink is being attached, so activity is rechecked
            // before each further step.
            owner.requireActive();
            if (owner.durable) {
                PluginCallbacks videoCallback = new PluginCallbacks(2, owner, renderer);
                owner.startedTask = videoCallback;
                owner.videoSinkOwned = true;

                try {
                    borrowed.video().addSink(videoCallback);
                    owner.videoSinkAttached = true;
                } catch (Throwable videoError) {
                    owner.sinkAttachFailed = true;
                    throw videoError;
                }
            }

            owner.requireActive();
            // A renderer that already reports an error fails the confirmation even though the
            // sinks are attached.
            if (renderer.recordingError() != null) throw new IllegalStateException("Received encoder unavailable");

            owner.hasRecorded = true;

            owner.resultFuture.complete(owner.currentStatus());
        } catch (Throwable failure) {

            try {
                owner.recordFailure(failure);
                owner.retire(true);
            } finally {
                owner.release();
            }
            return;
        }
        owner.release();
    }
}
