/*
 * The ring tone's guard: each step of FeedbackPulsePlayer's silent start and volume ramp asks it
 * whether the tone may go on, which holds while its ring session is still active.
 */
package app.discovery;

public final class PulseGuard {
    public final RecordingSession session;

    public PulseGuard(RecordingSession session) {
        this.session = session;
    }

    public final Boolean test() {
        return this.session.active.get();
    }
}
