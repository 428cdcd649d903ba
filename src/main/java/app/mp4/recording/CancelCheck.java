package app.mp4.recording;

import java.io.IOException;

/**
 * The cancellation check that a ClosedInspection's reads run between chunks. Kind 0 (the only one
 * built) asks the inspection.
 */
public final class CancelCheck {
    public final int kind;
    public final Object target;

    public CancelCheck(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void check() throws IOException {
        ((ClosedInspection) this.target).checkNotCancelled();
    }
}
