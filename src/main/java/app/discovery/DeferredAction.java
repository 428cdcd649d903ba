package app.discovery;

/**
 * BackgroundTask kind 21's name of ServiceTask (its twin, adapter.DispatchTask kind 24, posts
 * ServiceTask(1)): run() runs the ServiceTask of the same kind.
 */
public final class DeferredAction implements Runnable {
    public final ServiceTask task;

    public DeferredAction(int kind) {
        this.task = new ServiceTask(kind);
    }

    @Override
    public void run() {
        task.run();
    }
}
