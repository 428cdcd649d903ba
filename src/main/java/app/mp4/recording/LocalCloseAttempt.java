/*
 * Tears down a recording session held by a RecordingSession. It retires and drains admission,
 * detaches the audio and video sinks from the borrowed sources, releases the renderer and decides
 * whether the output counts as finished. It then closes the output file, returns the sources,
 * shuts down the executor and caches a MediaResult. Any throwable is recorded on the owner and
 * rethrown, which skips every later step, so the cached status stays unset and released() keeps
 * returning false.
 */
package app.mp4.recording;

import com.valsaza.webrtc.NonetReceivedSources;
import com.valsaza.webrtc.record.ReceivedRecordRenderer;
import com.valsaza.webrtc.record.RecordingCloseGate;

import lombok.SneakyThrows;

public final class LocalCloseAttempt implements RecordingCloseGate.Attempt {
    public final RecordingSession owner;
    public LocalCloseAttempt(RecordingSession owner) { this.owner = owner; }
    @SneakyThrows
    @Override public void close() {
        try {
            owner.admission.retire();
            owner.admission.drain();
            NonetReceivedSources.Borrowed sources = owner.borrowedSources;
            if (owner.audioSinkAttached && !owner.audioSinkRemoved) {
                // The started flag makes removal a single attempt. If an earlier close began
                // removing the audio sink (the sessionListener) and did not finish, this pass
                // marks removal failed instead of retrying.
                if (owner.audioSinkRemovalStarted) owner.sinkRemovalFailed = true; else { owner.audioSinkRemovalStarted = true; try { sources.audio().removeSink(owner.sessionListener); owner.audioSinkRemoved = true; } catch (Throwable failure) { owner.sinkRemovalFailed = true; owner.recordFailure(failure); } }
            }
            if (owner.videoSinkAttached && !owner.videoSinkRemoved) {
                // Same one-shot rule for the video sink, which is the startedTask.
                if (owner.videoSinkRemovalStarted) owner.sinkRemovalFailed = true; else { owner.videoSinkRemovalStarted = true; try { sources.video().removeSink(owner.startedTask); owner.videoSinkRemoved = true; } catch (Throwable failure) { owner.sinkRemovalFailed = true; owner.recordFailure(failure); } }
            }
            ReceivedRecordRenderer renderer = owner.renderer;
            if (renderer != null) {
                if (renderer.recordingFailure() != null) owner.recordFailure(renderer.recordingFailure());
                // The renderer failure is read again after a failed release, because release
                // itself may have set it.
                try { renderer.release(); } catch (Throwable failure) { if (renderer.recordingFailure() != null) owner.recordFailure(renderer.recordingFailure()); owner.recordFailure(failure); }
                if (!renderer.resourcesReleased()) throw new IllegalStateException("Original received encoder remains owned");
            }
            // A sink that was owned but never removed stops the close here, before the output file
            // is finished or the sources are returned.
            if (owner.sinkRemovalFailed || (owner.audioSinkOwned && !owner.audioSinkRemoved) || (owner.videoSinkOwned && !owner.videoSinkRemoved)) throw new IllegalStateException("Original received sink remains owned");
            boolean readyToFinish = !owner.failed.get() && owner.sessionState != null && owner.sessionState.isReadyToFinish();
            // The summary check runs only when there is no stop reason. A mismatch downgrades the
            // result to unfinished instead of aborting the close.
            if (readyToFinish && owner.stopReason == null) {
                try { owner.sessionState.checkSummary(renderer.inputSummary()); }
                catch (Exception summaryFailure) { owner.recordFailure(summaryFailure); readyToFinish = false; }
            }
            boolean finished = false;
            if (owner.outputFile != null) {
                FileClosure closure = owner.outputFile.finish(readyToFinish);
                owner.recordedBytes = closure.bytes;
                // An uncertain closure aborts the close. A finished result needs both readiness
                // and a durable closure.
                if (!closure.certain) throw new IllegalStateException("Original recording file closure uncertain");
                finished = readyToFinish && closure.durable;
                owner.outputFile = null;
            }
            if (sources != null) { sources.released(); owner.borrowedSources = null; }
            owner.renderer = null; owner.sessionState = null; owner.executor.shutdown();
            // The stop reason is reported only for a finished recording, and the error label only
            // when a failure was recorded.
            owner.cachedStatus = new MediaResult(owner.hasRecorded, false, true, finished, owner.recordedBytes, owner.failed.get() ? "unavailable" : null, finished ? owner.stopReason : null, false);
        } catch (Throwable failure) {
            owner.recordFailure(failure);
            // Non-Exception throwables are wrapped. SneakyThrows lets the checked exception leave
            // close() undeclared.
            throw failure instanceof Exception ? (Exception) failure : new IllegalStateException("Original recording cleanup failed", failure);
        }
    }
    @Override public boolean released() { return owner.cachedStatus != null && owner.cachedStatus.released; }
}
