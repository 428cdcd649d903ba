package app.mp4.recording;

import java.io.IOException;

/**
 * Guards the reads of a preview: kind 1 checks before each step that the PreviewSession (target)
 * is still active.
 */
public final class PreviewCallback {
    public final int kind;
    public final Object target;

    public PreviewCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void check() throws IOException {
        ((PreviewSession) target).ensureActive();
    }
}
