/*
 * Holds the state of one request against an installed application: the open media handle, the
 * recorded identity, a failure and lifecycle flags. completed is atomic; InstalledAppReader sets
 * it when a read fails.
 */
package app.discovery;


import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class InstallRequest {
    public ApkReader handle;
    public InstalledPackageDescriptor info;
    public Throwable failure;
    public final AtomicBoolean completed;
    public final String packageName;
    public final ArrayList waiters;
    public boolean cancelled;
    public boolean finished;
    public boolean ready;
    public boolean started;

    public InstallRequest(String packageName) {
        this.packageName = packageName;
        this.completed = new AtomicBoolean(false);
        this.waiters = new ArrayList();
    }
}
