/*
 * Tears down a preview session in a fixed order and records the outcome. Admission is retired and
 * drained first, so no new work can enter. The player and texture releases are posted to the
 * platform thread, and close blocks on each one. The sink's admissions are drained before the file
 * is given up.
 */
package app.mp4.recording;

import com.valsaza.webrtc.record.RecordingAdmission;
import com.valsaza.webrtc.record.RecordingCloseGate;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public final class CloseAttempt implements RecordingCloseGate.Attempt {
    public final PreviewSession session;

    public CloseAttempt(PreviewSession session) {
        this.session = session;
    }

    @Override
    public void close() throws IOException, InterruptedException, ExecutionException {
        session.admission.retire();
        session.admission.drain();
        session.release();
        if (session.previewPlayer != null) {
            // get() blocks until the posted release has run. If that step fails, the failure
            // arrives as ExecutionException and every later step is skipped.
            session.postToPlatform(new PreviewStep(session, 0)).get();
        }
        if (session.sinkHandle != null) {
            session.sinkHandle.retire();
            ((RecordingAdmission) session.sinkHandle.openAdmission).drain();
            ((RecordingAdmission) session.sinkHandle.readAdmission).drain();
            session.sinkHandle = null;
        }
        if (session.textureCallback != null) {
            session.postToPlatform(new PreviewStep(session, 1)).get();
        }
        if (session.recordingFile != null) {
            // If the file refuses release, close throws before the executor shuts down and before
            // the status is stored, so released() keeps its earlier answer.
            if (!session.recordingFile.release(true).released) {
                throw new IOException("Original preview file remains owned");
            }
            session.recordingFile = null;
        }
        session.executor.shutdown();
        // Written only as close's last step, so released() can only see a status from this method
        // after every earlier step has succeeded.
        session.cachedStatus = new AudioResult(true, session.failed.get(), null, null, -1L, null);
    }

    @Override
    public boolean released() {
        return session.cachedStatus != null && session.cachedStatus.released;
    }
}
