/*
 * Tears down a RecordingSession when its close gate runs. It stops and drains admissions, removes
 * the sinks that were added, releases the renderer, finalizes the muxer, closes the file and
 * stores a RecordingResult. released() is true only once that closed result exists, so any throw
 * before it is assigned leaves the attempt counted as unreleased. Each failure is recorded on the
 * session.
 */
package app.recording;

import com.valsaza.webrtc.NonetReceivedSources;
import com.valsaza.webrtc.record.ReceivedRecordRenderer;
import com.valsaza.webrtc.record.RecordingCloseGate;

import fr.talremex.nonetchat.monitor.RecordingOwnedFile;

public final class RecordingCloseAttempt
        implements RecordingCloseGate.Attempt {
    public final RecordingSession owner;

    public RecordingCloseAttempt(RecordingSession owner) {
        this.owner = owner;
    }

    @Override
    public final void close() {
        try {
            // Retire comes before drain, so no admitted work is still running while sinks and
            // renderer are torn down.
            owner.admission.retire();
            owner.admission.drain();
            NonetReceivedSources.Borrowed handle = owner.sources;
            if (owner.audioAdded && !owner.audioRemoved) {
                // removing is set before removeSink is called. Finding it already set means an
                // earlier removal never confirmed, so the sink is marked uncertain rather than
                // removed a second time.
                if (owner.audioRemoving) {
                    owner.sinkError = true;
                } else {
                    owner.audioRemoving = true;
                    try {
                        handle.audio().removeSink(owner.audioSink);
                        owner.audioRemoved = true;
                    } catch (Throwable error) {
                        owner.sinkError = true;
                        owner.recordFailure(error);
                    }
                }
            }
            if (owner.videoAdded && !owner.videoRemoved) {
                if (owner.videoRemoving) {
                    owner.sinkError = true;
                } else {
                    owner.videoRemoving = true;
                    try {
                        handle.video().removeSink(owner.videoSink);
                        owner.videoRemoved = true;
                    } catch (Throwable error) {
                        owner.sinkError = true;
                        owner.recordFailure(error);
                    }
                }
            }
            ReceivedRecordRenderer currentRenderer = owner.renderer;
            if (currentRenderer != null) {
                // The renderer's failure is recorded before release and again if release throws,
                // so both causes reach the session.
                if (currentRenderer.recordingFailure() != null) {
                    owner.recordFailure(currentRenderer.recordingFailure());
                }
                try {
                    currentRenderer.release();
                } catch (Throwable error) {
                    if (currentRenderer.recordingFailure() != null) {
                        owner.recordFailure(currentRenderer.recordingFailure());
                    }
                    owner.recordFailure(error);
                }
                // A renderer that still holds resources aborts the close before any result is
                // stored.
                if (!currentRenderer.resourcesReleased()) {
                    throw new IllegalStateException(
                            "Original received encoder remains owned");
                }
            }
            // Any uncertain sink, or a sink marked attached but not confirmed removed, stops the
            // close before the file is touched.
            if (owner.sinkError
                    || owner.audioAttached && !owner.audioRemoved
                    || owner.videoAttached && !owner.videoRemoved) {
                throw new IllegalStateException(
                        "Original received sink remains owned");
            }
            // Finalizing requires no cancellation and a complete muxer. complete() is called with
            // the renderer's input summary only when no stopReason is set, and a failure there
            // downgrades the close to not finalized.
            boolean finalized = !owner.cancelled.get()
                    && owner.muxer != null && owner.muxer.isComplete();
            if (finalized && owner.stopReason == null) {
                try {
                    owner.muxer.complete(currentRenderer.inputSummary());
                } catch (Exception error) {
                    owner.recordFailure(error);
                    finalized = false;
                }
            }
            boolean provisionalFile = false;
            RecordingOwnedFile file = owner.file;
            if (file != null) {
                // The closed byte count is stored even when the close reports it could not confirm
                // closure.
                FileCloseResult closeResult = file.close(finalized);
                owner.closure = closeResult.bytes;
                if (!closeResult.closed) {
                    throw new IllegalStateException(
                            "Original recording file closure uncertain");
                }
                // The file counts as provisional only when it was finalized and the close kept it.
                provisionalFile = finalized && closeResult.retained;
                owner.file = null;
            }
            if (handle != null) {
                handle.released();
                owner.sources = null;
            }
            owner.renderer = null;
            owner.muxer = null;
            owner.executor.shutdown();
            // The session's stopReason is reported only for a provisional file, and "unavailable"
            // only for a cancelled session.
            owner.result = new RecordingResult(owner.started, false, true,
                    provisionalFile, owner.closure,
                    owner.cancelled.get() ? "unavailable" : null,
                    provisionalFile ? owner.stopReason : null, false);
        } catch (Throwable error) {
            owner.recordFailure(error);
            // Exceptions, checked ones included, are rethrown as they are. Errors and other
            // throwables are wrapped in IllegalStateException.
            throw sneakyThrow(error instanceof Exception ? error
                    : new IllegalStateException(
                            "Original recording cleanup failed", error));
        }
    }

    @Override
    public final boolean released() {
        return owner.result != null && owner.result.closed;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(
            Throwable thrown) throws T {
        throw (T) thrown;
    }
}
