package app.playback.dispatch;

/**
 * Wraps an IllegalStateException together with the given q0.p.
 */
public final class PlayerStateException extends q0.o_2 {
    public PlayerStateException(IllegalStateException illegalStateException, q0.p video) {
        super(illegalStateException, video);
    }
}
