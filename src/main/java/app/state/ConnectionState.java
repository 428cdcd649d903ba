package app.state;

/** A connection's state as app.sqlite.TaskRunner kind 18 reads it. */
public interface ConnectionState {
    boolean isConnected();

    boolean isPending();
}
