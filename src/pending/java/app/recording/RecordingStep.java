/*
 * Carries out one of three steps for a RecordingSession, chosen by step. Step 0 attaches the file,
 * muxer and renderer and then asks the gate for confirmation. Step 1 stops on the limit the muxer
 * reports. Any other value stops the session with durationLimit. attach creates steps 1 and 2
 * itself and gives them to the muxer and renderer as their callbacks.
 */
package app.recording;

import com.valsaza.webrtc.record.ReceivedRecordRenderer;

import fr.talremex.nonetchat.monitor.RecordingOwnedFile;

import handles.RecordingFileHandle;

public final class RecordingStep implements Runnable {
    public final RecordingSession owner;
    public final int step;

    public RecordingStep(RecordingSession owner, int step) {
        this.step = step;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (step) {
            case 0:
                attach();
                break;
            case 1:
                limitReached();
                break;
            default:
                endOfStream();
                break;
        }
    }

    private void endOfStream() {
        owner.stopReason = "durationLimit";
        owner.finish(false);
    }

    private void attach() {
        // Moving the state from 2 to 3 makes attach run once. A session in any other state is left
        // alone.
        if (!owner.state.compareAndSet(2, 3)) {
            return;
        }
        try {
            owner.checkPlatformThread();
            RecordingOwnedFile file = owner.file;
            file.bind(owner.outputPath);
            // The thread and session are checked again between stages, so a session that finished
            // while the file was being bound stops before more resources are created.
            owner.checkPlatformThread();
            RecordingFileHandle sink =
                    new RecordingFileHandle(20, owner, file);
            owner.muxer = new RecordingMuxer(
                    sink, owner.maxBytes, owner.hasVideo,
                    new RecordingStep(owner, 1));
            owner.renderer =
                    new ReceivedRecordRenderer();
            owner.renderer.initialize(
                    owner.muxer, null, owner.hasVideo,
                    new RecordingStep(owner, 2));
            owner.checkPlatformThread();
            // The session continues in RecordingConfirmation once the gate answers.
            owner.gate.dispatch(
                    new RecordingConfirmation(owner));
        } catch (Throwable error) {
            // On any failure the error is recorded and resources are released before the session
            // is finished with true.
            owner.recordFailure(error);
            owner.releaseResources();
            owner.finish(true);
        }
    }

    private void limitReached() {
        RecordingMuxer currentMuxer = owner.muxer;
        if (currentMuxer == null) {
            throw new IllegalStateException(
                    "Original recording muxer missing");
        }
        String limitReason;
        // limitReason is read under the muxer's own lock.
        synchronized (currentMuxer) {
            limitReason = currentMuxer.limitReason;
        }
        // Only byteLimit and durationLimit are accepted. Null or any other value throws, and the
        // session is not finished.
        if (!"byteLimit".equals(limitReason)
                && !"durationLimit".equals(limitReason)) {
            throw new IllegalStateException(
                    "Original recording limit missing");
        }
        owner.stopReason = limitReason;
        owner.finish(false);
    }
}
