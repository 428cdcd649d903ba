/*
 * Runs one APK read session at a time. startSession creates and registers the session, then
 * submits setup work to the executor; read submits bounded SessionReadTasks; requestCallback
 * cancels the session and queues a close. Results always go out through callbackExecutor.
 * currentSession and closed are volatile so that the unsynchronized read and requireCurrent paths
 * can see them. Errors that are checked exceptions are rethrown without being declared.
 */
package app.discovery;

import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import app.sqlite.TaskRunner;
import fileio.PositionalReader;
import semaphore.Callback;

import java.io.FileInputStream;
import java.io.IOException;

public final class SessionStore {
    public final TaskRunner sourceProvider;
    public final HexFormatter clock;
    public final Callback executor;
    public final Callback callbackExecutor;
    public volatile boolean closed;
    public volatile SessionState2 currentSession;
    /**
     * A session id is exactly 24 characters, each one a letter, a digit, '_' or '-'.
     */
    public static final kotlin.text.Regex sessionIdPattern = new kotlin.text.Regex("^[A-Za-z0-9_-]{24}$");
    public static final kotlin.text.Regex digestPattern = new kotlin.text.Regex("^[0-9a-f]{64}$");

    public SessionStore(TaskRunner taskRunner, HexFormatter hexFormatter, Callback callback, Callback callback2) {
        this.sourceProvider = taskRunner;
        this.clock = hexFormatter;
        this.executor = callback;
        this.callbackExecutor = callback2;
    }

    /**
     * Throws IOException if the store is closed, the session has been replaced, or it has been
     * cancelled. Every stage of a read calls this.
     */
    public final void requireCurrent(SessionState2 s) {
        try {
            if (this.closed) {
                throw new IOException("Installed application read ended");
            }
            if (this.currentSession != s || s.cancelled.get()) {
                throw new IOException("Installed application read ended");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * With no session, the callback is dispatched at once. A different path throws
     * IllegalArgumentException.
     */
    public final synchronized void requestCallback(String path, kotlin.jvm.functions.Function1 callback) {
        SessionState2 session = this.currentSession;
        if (session == null) {
            this.callbackExecutor.submit(new TaskRunner(8, callback));
            return;
        }
        if (!session.path.equals(path)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Marking the session cancelled first makes in-flight reads fail at their next
        // requireCurrent.
        session.cancelled.set(true);
        // If the session is already closed, the callback runs immediately with it; otherwise it is
        // queued until the close completes.
        if (session.done) {
            this.callbackExecutor.submit(new DispatchTask(3, callback, session));
            return;
        }
        session.callbacks.add(callback);
        // Only the first request submits a CloseTask; later ones just queue.
        if (session.closing) {
            return;
        }
        session.closing = true;
        try {
            this.executor.submit(new CloseTask(session, this));
        } catch (Throwable th) {
            // If submitting the close fails, only the first error is kept, and the close is
            // completed via callbackExecutor instead.
            if (session.error == null) {
                session.error = th;
            }
            this.callbackExecutor.submit(new CloseTask(this, session));
        }
    }

    public final void verifyFileUnchanged(SessionState2 session, PositionalReader file) {
        try {
            InstalledPackageDescriptor info = session.info;
            if (info == null) {
                throw new IOException("Installed application unavailable");
            }
            // fstat on the open descriptor checks the file that was actually opened, even if
            // sourceDir now points elsewhere. For example, a reinstall that produces a new inode
            // fails the comparison.
            StructStat stat = Os.fstat(((FileInputStream) file.stream).getFD());
            if (!OsConstants.S_ISREG(stat.st_mode)) {
                throw new IOException("Installed application unavailable");
            }
            if (!new FileIdentity(stat.st_dev, stat.st_ino, stat.st_size).equals(new FileIdentity(info.device, info.inode, info.size))) {
                throw new IOException("Installed application changed");
            }
            requireCurrent(session);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final synchronized void startSession(String id, PackageInfoCallback callback) {
        // Only one session is allowed; a second start, or a start after close, throws
        // IllegalStateException.
        if (!sessionIdPattern.matches(id)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (this.closed || this.currentSession != null) {
            throw new IllegalStateException("Check failed.");
        }
        SessionState2 session = new SessionState2(id);
        this.currentSession = session;
        try {
            this.executor.submit(new StoreTask(this, session, callback, 5));
        } catch (Throwable th) {
            session.cancelled.set(true);
            this.callbackExecutor.submit(new ThrowingAction(callback, th, 1));
        }
    }

    public final void read(String id, long offset, int length, PackageInfoCallback callback) {
        try {
            SessionState2 session = this.currentSession;
            if (session == null) {
                throw new IOException("Installed application unavailable");
            }
            // length must be between 1 and 16384 inclusive, so 16384 is accepted and 16385
            // rejected. offset must not be negative.
            if (!session.path.equals(id) || offset < 0L || 1 > length || length >= 16385) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            requireCurrent(session);
            this.executor.submit(new SessionReadTask(this, session, offset, length, callback));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
