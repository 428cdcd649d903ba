package app.discovery;

import android.os.Handler;

import java.util.concurrent.Executor;

/** Executor whose target, selected by kind, decides where a task runs. */
public final class DispatchExecutor implements Executor {
    public final int kind;
    public final Object target;

    public DispatchExecutor(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (kind) {
            case 0:
                // post returns false when the looper is exiting, so a dropped task becomes an
                // exception.
                if (!((FindingPlugin) target).handler.post(runnable)) {
                    throw new IllegalStateException("Check failed.");
                }
                return;
            case 1:
                if (!((WorkerThread) target).handler.post(runnable)) {
                    throw new IllegalStateException("Check failed.");
                }
                return;
            case 2:
                // Runs the task on the calling thread, and drops it silently once u is set.
                if (!((U4.c_2) target).u.get()) {
                    runnable.run();
                }
                return;
            case 3:
                ((d0.C_2) target).c(runnable);
                return;
            default:
                ((Handler) target).post(runnable);
                return;
        }
    }
}
