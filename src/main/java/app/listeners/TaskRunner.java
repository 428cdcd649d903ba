package app.listeners;

import android.os.Handler;

/** The Handler a CallbackDispatcher posts its iteration-end message to. */
public final class TaskRunner {
    public final Handler handler;

    public TaskRunner(Handler handler) {
        this.handler = handler;
    }

    public static Task obtainTask() {
        return new Task();
    }
}
