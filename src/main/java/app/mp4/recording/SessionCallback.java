/*
 * Completes futures when a recording close finishes, for one of three session kinds chosen by
 * type: 0 treats summaryRef as an InspectOutput, 1 as a PreviewSession and any other value as a
 * RecordingSession. A non-null exception marks that session failed or records it. The session's
 * own future then gets the current result, and the callback's future gets a freshly computed one.
 */
package app.mp4.recording;

import com.valsaza.webrtc.record.RecordingCloseGate;

import java.util.concurrent.CompletableFuture;

public final class SessionCallback implements RecordingCloseGate.Completion {
    public final int type;
    public final Object summaryRef;
    public final CompletableFuture future;

    public SessionCallback(
            Object summaryRef, CompletableFuture future, int type) {
        this.type = type;
        this.summaryRef = summaryRef;
        this.future = future;
    }

    @Override
    public void complete(Exception ex, boolean aborted) {
        switch (type) {
        case 0: {
            InspectOutput summary = (InspectOutput) summaryRef;
            Exception err = ex;
            if (err != null) {
                summary.failed.set(true);
            }
            summary.resultFuture.complete(summary.currentResult());
            future.complete(summary.currentResult());
            break;
        }
        case 1: {
            PreviewSession session = (PreviewSession) summaryRef;
            Exception err = ex;
            if (err != null) {
                session.failed.set(true);
            }
            session.readyFuture.complete(session.buildStatus());
            future.complete(session.buildStatus());
            break;
        }
        default: {
            RecordingSession session = (RecordingSession) summaryRef;
            Exception err = ex;
            CompletableFuture f = session.resultFuture;
            if (err != null) {
                session.recordFailure(err);
            }
            // CompletableFuture.complete has no effect on a future that is already done, so in
            // every branch an earlier result stays in place; this branch also skips the call when
            // the future is done.
            if (!f.isDone()) {
                f.complete(session.currentStatus());
            }
            future.complete(session.currentStatus());
            break;
        }
        }
    }
}
