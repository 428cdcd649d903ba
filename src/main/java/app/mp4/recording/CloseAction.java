package app.mp4.recording;

import com.valsaza.webrtc.record.RecordingCloseGate;

/**
 * The close-gate completion of a ClosedInspection. Kind 0 (the only one built) hands the outcome
 * to the inspection.
 */
public final class CloseAction implements RecordingCloseGate.Completion {
    public final int kind;
    public final Object target;

    public CloseAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void complete(Exception error, boolean released) {
        ((ClosedInspection) this.target).onClosed(error, released);
    }
}
