/*
 * Executor whose kind picks where a task runs. The choices are the FindingPlugin or
 * UwbChannelHandler handler, inline execution, a g0.B_2 target or a plain Handler.
 */
package app.discovery;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    public final int kind;
    public final Object target;

    public MainThreadExecutor(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.kind) {
            case 0:
                // Handler.post returns false when the looper is exiting. Here that becomes an
                // exception instead of a silently dropped task.
                if (!((FindingPlugin) this.target).mainHandler.post(runnable)) {
                    throw new IllegalStateException("Check failed.");
                }
                break;
            case 1:
                if (!((UwbChannelHandler) this.target).handler.post(runnable)) {
                    throw new IllegalStateException("Check failed.");
                }
                break;
            case 2:
                // The task runs inline only while u.get() is false; otherwise it is neither run
                // nor queued.
                if (!((X4.c_2) this.target).u.get()) {
                    runnable.run();
                    return;
                }
                break;
            case 3:
                g0.B_2 serialTarget = (g0.B_2) this.target;
                serialTarget.c(runnable);
                return;
            default:
                Handler handler = (Handler) this.target;
                // Unlike kinds 0 and 1, a failed post is ignored here.
                handler.post(runnable);
                return;
        }
    }
}
