package app.threading;

/**
 * A main-thread dispatcher holding the request it serves (app.sqlite.TaskRunner kind 3 dispatches
 * the request's grant through it).
 */
public abstract class MainThread {
    public Object request;

    /** Dispatches value with the given extra argument on the main thread and returns the outcome. */
    public abstract Object dispatch(Object value, Object extra);
}
