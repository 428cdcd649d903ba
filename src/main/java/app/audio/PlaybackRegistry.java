package app.audio;

import java.util.concurrent.ExecutorService;

/**
 * The other version's name of the audio track release registry (same shape as SharedExecutor): the
 * executor shared by releases and the count of releases still using it, both read and written only
 * under lock (app.dispatch2.DispatchRunnable kind 25).
 */
public final class PlaybackRegistry {
    public static final Object lock = new Object();
    public static int count;
    public static ExecutorService executor;

    private PlaybackRegistry() {
    }
}
