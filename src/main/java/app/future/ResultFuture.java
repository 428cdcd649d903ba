package app.future;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * The future of one work run (app.dispatch2.DispatchRunnable kind 18 reads its outcome, true when
 * the work needs a reschedule).
 */
public class ResultFuture {
    public ListenableFuture<?> delegate;
}
