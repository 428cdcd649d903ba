package completion;

/**
 * How a recording's MP4 stream ended: complete when its fragments were finished and the
 * durations in the header were patched, so the file can be kept.
 */
public final class FinalState {
    public final boolean complete;

    public FinalState(boolean complete) {
        this.complete = complete;
    }
}
