/*
 * Mutable per-session state for SessionStore: the open file and its snapshot descriptor, close
 * progress flags, the first recorded error, the thread-shared cancelled flag and the queued close
 * callbacks.
 */
package app.discovery;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import fileio.PositionalReader;

public final class SessionState2 {
    public PositionalReader fileHandle;
    public InstalledPackageDescriptor info;
    public boolean running;
    public boolean done;
    public boolean closing;
    public Throwable error;
    public final String path;
    public final AtomicBoolean cancelled;
    public final ArrayList callbacks;
    public boolean verified;

    public SessionState2(String path) {
        this.path = path;
        this.cancelled = new AtomicBoolean(false);
        this.callbacks = new ArrayList<>();
    }
}
