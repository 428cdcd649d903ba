package app.mp4.recording;

import com.valsaza.webrtc.record.RecordingCloseGate;

import java.util.concurrent.CompletableFuture;

/**
 * Completion of a close that no caller waits on (retire, abort): it settles the session as
 * SessionCallback does, kind 1 for a PreviewSession and 2 for a RecordingSession.
 */
public final class CloseTask implements RecordingCloseGate.Completion {
    public final int kind;
    public final Object session;

    public CloseTask(int kind, Object session) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public void complete(Exception error, boolean released) {
        new SessionCallback(session, new CompletableFuture<>(), kind).complete(error, released);
    }
}
