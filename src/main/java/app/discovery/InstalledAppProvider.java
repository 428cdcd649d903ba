/*
 * Serves one installed application package at a time, identified by a 24-character id, to callers
 * that read it whole or in byte ranges. install() registers a single InstallRequest in the
 * volatile installed field and starts worker-side setup. read() and readRange() then operate only
 * on that same request. Work runs on the worker executor and callbacks go through mainExecutor.
 * verifyFile() and checkNotEnded() reject a read once the request has completed, been replaced, or
 * the provider has closed, or if the file on disk no longer matches the recorded device, inode and
 * size.
 */
package app.discovery;

import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import app.sqlite.TaskRunner;
import semaphore.Callback;

import java.io.FileInputStream;
import java.io.IOException;

import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

public final class InstalledAppProvider {
    public static final Regex idPattern = new Regex("^[A-Za-z0-9_-]{24}$");
    public static final Regex hashPattern = new Regex("^[0-9a-f]{64}$");
    public final TaskRunner files;
    public final HexFormatter limiter;
    public final Callback worker;
    public final Callback mainExecutor;
    /**
     * Volatile because readRange reads it without taking the object lock; holds at most one active
     * request.
     */
    public volatile InstallRequest installed;
    /**
     * Checked by install and checkNotEnded; once true, no new install is accepted and every
     * pending read fails.
     */
    public volatile boolean closed;

    public InstalledAppProvider(
            TaskRunner files,
            HexFormatter limiter,
            Callback worker,
            Callback mainExecutor
    ) {
        this.files = files;
        this.limiter = limiter;
        this.worker = worker;
        this.mainExecutor = mainExecutor;
    }

    /**
     * Synchronized so the null check on installed and its assignment happen as one step; a second
     * install while one is registered throws IllegalStateException.
     */
    public synchronized void install(String packageName, final NsdCallback callback) {
        if (!idPattern.matches(packageName)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (closed || installed != null) {
            throw new IllegalStateException("Check failed.");
        }
        final InstallRequest request = new InstallRequest(packageName);
        installed = request;
        try {
            worker.execute(new DispatchTask(this, request, callback, 4));
        } catch (Throwable failure) {
            // If the worker rejects the task, the request is marked completed so checkNotEnded
            // refuses reads, and the failure is reported to the callback on the main executor.
            request.completed.set(true);
            mainExecutor.execute(new ExceptionDispatch(callback, failure, 1));
        }
    }

    public void read(final String packageName, final Function1 callback) {
        synchronized (this) { final InstallRequest current = installed; if (current == null) {
                mainExecutor.execute(new TaskRunner(8, callback));
                return;
            } if (!current.packageName.equals(packageName)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // Marking completed first means any readRange still using this request fails from now
            // on, whichever branch follows.
            current.completed.set(true); if (current.started) {
                mainExecutor.execute(new DispatchCallable(3, callback, current));
                return;
            } current.waiters.add(callback);
            if (current.cancelled) return; current.cancelled = true;
            try {
                worker.execute(new CloseAndDrainTask(current, this));
            } catch (Throwable e1) {
                // Keeps the earliest failure; the drain then runs on the main executor instead of
                // the worker.
                if (current.failure == null) current.failure = e1;
                mainExecutor.execute(new CloseAndDrainTask(this, current));
            }
        }
    }

    public void readRange(String packageName, long offset, int length, NsdCallback out) {
        final InstallRequest current = installed; if (current == null) throw sneakyThrow(new IOException("Installed application unavailable"));
        // Length must be 1 to 16384 inclusive: 0x4001 is 16385, so 16384 passes and 16385 throws.
        if (!current.packageName.equals(packageName) || offset < 0 || 1 > length || length >= 0x4001) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        checkNotEnded(current); worker.execute(new InstalledAppReader(this, current, offset, length, out));
    }

    public void verifyFile(InstallRequest installRequest, ApkReader mediaSource) {
        try {
            InstalledPackageDescriptor installedPackage = installRequest.info; if (installedPackage == null) throw new IOException("Installed application unavailable");
            // The cast fails with ClassCastException when the stream is not a FileInputStream;
            // like every failure here it is rethrown unchanged.
            StructStat stats = Os.fstat(((FileInputStream) mediaSource.stream).getFD());
            if (!OsConstants.S_ISREG(stats.st_mode)) throw new IOException("Installed application unavailable");
            // Identity is device, inode and size; replacing or resizing the file after install
            // changes at least one and fails the check.
            if (!new InstalledPackageIdentity(stats.st_dev, stats.st_ino, stats.st_size).equals(
                    new InstalledPackageIdentity(installedPackage.device, installedPackage.inode, installedPackage.length))) {
                throw new IOException("Installed application changed");
            }
            // Checked last, so a read that ended during the fstat is still rejected.
            checkNotEnded(installRequest);
        } catch (Throwable failure) {
            throw sneakyThrow(failure);
        }
    }

    public void checkNotEnded(InstallRequest installRequest) {
        if (closed || installed != installRequest || installRequest.completed.get()) {
            throw sneakyThrow(new IOException("Installed application read ended"));
        }
    }

    /** The name the open task (DispatchTask kind 4) calls checkNotEnded by. */
    public void ensureNotCancelled(InstallRequest installRequest) {
        checkNotEnded(installRequest);
    }

    /** The name the open task (DispatchTask kind 4) calls verifyFile by. */
    public void checkActive(InstallRequest installRequest, ApkReader mediaSource) {
        verifyFile(installRequest, mediaSource);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions such as IOException leave undeclared; the
        // RuntimeException return type exists only so callers can write throw.
        throw (T) thrown;
    }
}
