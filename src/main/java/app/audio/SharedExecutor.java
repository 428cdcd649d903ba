package app.audio;

import java.util.concurrent.ExecutorService;

/**
 * The executor shared by audio track releases, with the count of releases still using it; both are
 * read and written only under lock (TaskRunnable kind 22).
 */
public final class SharedExecutor {
    public static final Object lock = new Object();
    public static int refCount;
    public static ExecutorService executor;

    private SharedExecutor() {
    }
}
