package audiotrack;

/**
 * The audio sink flag that a stalled AudioTrackState sets.
 */
public final class AudioTrackSink {
    public boolean needsReset;
}
