/*
 * Immutable player snapshot of a recording preview.
 */
package app.mp4.recording;

/** Player state of a recording preview; times are in microseconds. */
public final class PreviewState {
    public final boolean ready;
    /** Same as ready, under PreviewController's name. */
    public final boolean prepared;
    public final boolean playing;
    public final boolean completed;
    public final boolean failed;
    public final boolean imageReady;
    /**
     * The times are stored as given; nothing here checks their order or sign.
     */
    public final long positionUs;
    public final long durationUs;
    public final long seekLimitUs;

    public PreviewState(boolean prepared, boolean playing, boolean completed, boolean failed, boolean imageReady,
            long positionUs, long durationUs, long seekLimitUs) {
        // Both ready and prepared come from the single prepared argument, so they always agree;
        // there is no separate ready parameter.
        this.ready = prepared;
        this.prepared = prepared;
        this.playing = playing;
        this.completed = completed;
        this.failed = failed;
        this.imageReady = imageReady;
        this.positionUs = positionUs;
        this.durationUs = durationUs;
        this.seekLimitUs = seekLimitUs;
    }
}
