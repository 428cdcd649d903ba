package app.mp4.recording;

/**
 * Snapshot of one local recording: whether it started, is active, was released and finalized, the
 * bytes written, the failure code, how it completed and whether a limit is closing it.
 */
public final class MediaResult {
    public final boolean started;
    public final boolean active;
    public final boolean released;
    public final boolean finalized;
    public final long bytes;
    public final String error;
    public final String completion;
    public final boolean closing;

    public MediaResult(boolean started, boolean active, boolean released, boolean finalized, long bytes,
            String error, String completion, boolean closing) {
        this.started = started;
        this.active = active;
        this.released = released;
        this.finalized = finalized;
        this.bytes = bytes;
        this.error = error;
        this.completion = completion;
        this.closing = closing;
    }
}
