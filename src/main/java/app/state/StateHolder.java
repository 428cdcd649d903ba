package app.state;

/** Holds a connection's state (app.sqlite.TaskRunner kind 18). */
public final class StateHolder {
    public ConnectionState state;
}
