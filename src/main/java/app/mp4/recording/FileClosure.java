package app.mp4.recording;

/**
 * How a recording's file was closed: released (nothing holds it any more), certain (the close
 * itself did not fail), durable (the bytes were forced to storage and the file kept) and the
 * bytes it holds.
 */
public final class FileClosure {
    public final boolean released;
    public final boolean certain;
    public final boolean durable;
    public final long bytes;

    public FileClosure(boolean released, boolean certain, boolean durable, long bytes) {
        this.released = released;
        this.certain = certain;
        this.durable = durable;
        this.bytes = bytes;
    }
}
