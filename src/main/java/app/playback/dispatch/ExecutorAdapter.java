/*
 * An Executor whose mode decides how a task runs. Mode 1 hands it to the architecture task
 * executor's disk I/O thread, and modes other than 0 and 1 run it at once on the calling thread.
 */
package app.playback.dispatch;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.Executor;

public final class ExecutorAdapter implements Executor {
    public final int mode;

        public ExecutorAdapter(int mode) {
    this.mode = mode;
}

    private final void runOnMainThread(Runnable runnable) {
}

    @Override
    public final void execute(Runnable runnable) {
        switch (mode) {
            case 0:
                // This mode does not run the task.
                return;
            case 1:
                ArchTaskExecutor.getInstance().executeOnDiskIO(runnable);
                return;
            default:
                runnable.run();
                return;
        }
    }
}
