package app.listeners;

/** One event, sent to each listener in turn. */
public interface EventAction {
    void invoke(Object listener);
}
