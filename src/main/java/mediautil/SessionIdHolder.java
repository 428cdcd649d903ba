package mediautil;

/**
 * A value set on a background thread whose change is posted to the owner through a
 * HandlerWrapper (DispatchTask kind 23 of app.playback.dispatch); the owner takes the change in
 * onValueChanged.
 */
public abstract class SessionIdHolder {
    public Object value;
    /** A HandlerWrapper of the owner's thread. */
    public Object handlerWrapper;

    public abstract void onValueChanged(Object value);
}
