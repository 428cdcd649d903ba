package audiotrack;

/**
 * The stall count of an audio track that DispatchTask (app.playback.dispatch) checks in its
 * default kind: after five minutes stalled, the listener's sink is flagged for reset. Nothing in
 * the tree constructs that kind: this is its payload type only.
 */
public final class AudioTrackState {
    public long stalledDurationMs;
    public Listener listener;

    public static final class Listener {
        /** An AudioTrackSink. */
        public Object sink;
    }
}
