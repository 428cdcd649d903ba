package app.mp4.recording;

import java.io.IOException;

/**
 * Guards the reads of a closed recording: kind 1 checks before each step that the PreviewSession
 * (target) is still active, kind 2 that the InspectOutput (target) is not closing.
 */
public final class PreviewCallback {
    public final int kind;
    public final Object target;

    public PreviewCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void check() throws IOException {
        if (kind == 3) {
            // A ClosedInspection's read (InspectionResult): its own cancellation check.
            ((CancelCheck) target).check();
            return;
        }
        if (kind == 2) {
            if (((InspectOutput) target).closing.get()) throw new IOException("Original closed recording retired");
            return;
        }
        ((PreviewSession) target).ensureActive();
    }
}
