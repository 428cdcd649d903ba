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
                if (!((UwbMethodHandler) target).getMainHandler().post(runnable)) {
                    throw new IllegalStateException("Check failed.");
                }
                return;
            case 2:
                // Runs the task on the calling thread, and drops it silently once the flag is set.
                if (!((java.util.concurrent.atomic.AtomicBoolean) target).get()) {
                    runnable.run();
                }
                return;
            case 3:
                ((Executor) target).execute(runnable);
                return;
            default:
                ((Handler) target).post(runnable);
                return;
        }
    }
}
