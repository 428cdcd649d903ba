/*
 * Bridges the completion of a preview future back into the session. Kind 0 watches the player's
 * readiness: on success it publishes the session status, and on error it marks failure and aborts.
 * Every other kind always releases admission first and aborts only on error.
 */
package app.mp4.recording;

import java.util.function.BiConsumer;

public final class PreviewCompletion implements BiConsumer {
    public final PreviewSession session;

    public PreviewCompletion(PreviewSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    public final int kind;

    @Override
    public void accept(Object first, Object second) {
        // The value argument is ignored; only the failure decides the branch.
        Throwable error = (Throwable) second;
        PreviewSession session = this.session;
        switch (kind) {
            case 0:
                if (error != null) {
                    session.failed.set(true);
                    session.abort();
                } else if (session.isActive()) {
                    session.readyFuture.complete(session.buildStatus());
                }
                break;
            default:
                session.releaseAdmission();
                if (error != null) {
                    session.failed.set(true);
                    session.abort();
                }
        }
    }
}
