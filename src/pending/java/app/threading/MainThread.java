package app.threading;

/**
 * A main-thread dispatcher holding the request it serves and the processor it runs for
 * (app.sqlite.TaskRunner kind 3, app.tasks.TaskRunnable kind 16).
 */
public abstract class MainThread {
    public Object processor;
    public Object request;

    /** Dispatches value with the given extra argument on the main thread and returns the outcome. */
    public abstract Object dispatch(Object value, Object extra);
}
