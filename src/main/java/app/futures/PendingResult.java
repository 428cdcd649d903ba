package app.futures;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * The future of one work run (app.tasks.TaskRunnable kind 15 reads its outcome, true when the work
 * needs a reschedule).
 */
public class PendingResult {
    public ListenableFuture<?> future;
}
