/*
 * Serves one read of the snapshotted APK on the store's worker executor. It checks that the
 * session is still current and verified, bounds-checks the range against the recorded size, and
 * reads the bytes. It then re-checks file identity, session currency and the package snapshot
 * before handing the bytes to the callback executor. Any failure cancels the session and reports
 * the error through the callback executor.
 */
package app.discovery;

import java.io.IOException;

import fileio.PositionalReader;

public final class SessionReadTask implements kotlin.jvm.functions.Function0 {
    public final int length;
    public final long offset;
    public final SessionState2 session;
    public final PackageInfoCallback callback;
    public final SessionStore store;

    public SessionReadTask(SessionStore sessionStore, SessionState2 sessionState2, long offset, int length, PackageInfoCallback packageInfoCallback) {
        this.store = sessionStore;
        this.session = sessionState2;
        this.offset = offset;
        this.length = length;
        this.callback = packageInfoCallback;
    }

    @Override
    public final Object invoke() {
        SessionState2 sessionState2 = this.session;
        SessionStore sessionStore = this.store;
        PackageInfoCallback packageInfoCallback = this.callback;
        try {
            sessionStore.requireCurrent(sessionState2);
            InstalledPackageDescriptor info = sessionState2.info;
            if (info == null) {
                throw new IOException("Installed application unavailable");
            }
            PositionalReader file = sessionState2.fileHandle;
            if (file == null) {
                throw new IOException("Installed application unavailable");
            }
            // A session whose file has not been marked verified must not be read; reaching this
            // point unverified throws IllegalStateException.
            if (!sessionState2.verified) {
                throw new IllegalStateException("Check failed.");
            }
            long size = info.size;
            long offset = this.offset;
            if (offset > size) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            int length = this.length;
            // The comparison uses long subtraction, so there is no int overflow. For example, with
            // size 1000, offset 990 and length 16, 16 > 10 and the read is rejected.
            if (length > size - offset) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // File identity is checked both before and after the read, so bytes are not delivered
            // if the file was swapped while it was being read.
            sessionStore.verifyFileUnchanged(sessionState2, file);
            byte[] bytes = new byte[length];
            // A short read, where fewer bytes are returned than requested, is reported as
            // truncation.
            if (file.readAt(offset, bytes) != length) {
                throw new IOException("Installed application truncated");
            }
            sessionStore.verifyFileUnchanged(sessionState2, file);
            // The package is re-read and must compare equal to the stored descriptor, which
            // catches an app update that kept the same file.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(AppSnapshotStore.readSnapshot((AppSnapshotStore) sessionStore.sourceProvider.target), info)) {
                throw new IOException("Installed application changed");
            }
            // This second currency check drops the bytes if the session was cancelled or replaced
            // during the read.
            sessionStore.requireCurrent(sessionState2);
            sessionStore.callbackExecutor.submit(new DeferredTask(sessionStore, sessionState2, packageInfoCallback, bytes, 3));
        } catch (Throwable th) {
            // Cancelling the session makes every later requireCurrent for it fail.
            sessionState2.cancelled.set(true);
            sessionStore.callbackExecutor.submit(new DispatchTask(1, packageInfoCallback, th));
        }
        return kotlin.Unit.INSTANCE;
    }
}
