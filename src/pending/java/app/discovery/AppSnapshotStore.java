/*
 * Reads a descriptor of this app's own installed APK and owns the SessionStore that serves reads
 * of that file. The constructor wraps itself in TaskRunner(1, this), and SessionReadTask casts
 * that provider's target back to this class so it can call readSnapshot again after each read.
 * Sessions run work on the executor-backed Callback and deliver results through the handler-backed
 * Callback. cancelPending ends whatever session the store currently holds.
 */
package app.discovery;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.Handler;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import app.sqlite.TaskRunner;
import semaphore.Callback;

import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;

public final class AppSnapshotStore {
    public final Context context;
    public final SessionStore store;

    public AppSnapshotStore(Context context, ExecutorService executorService, Handler handler) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(handler, "handler");
        this.context = context;
        this.store = new SessionStore(new TaskRunner(1, this), new HexFormatter(0), new Callback(1, executorService), new Callback(2, handler));
    }

    public static final InstalledPackageDescriptor readSnapshot(AppSnapshotStore appSnapshotStore) {
        try {
            Signature[] apkContentsSigners;
            Context context = appSnapshotStore.context;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
            // A missing "eligible" flag defaults to false, so no snapshot is produced until the
            // flag has been set to true.
            if (!context.getSharedPreferences("nonet_discovery", 0).getBoolean("eligible", false)) {
                return null;
            }
            int sdkInt = Build.VERSION.SDK_INT;
            // GET_SIGNATURES before API 28, GET_SIGNING_CERTIFICATES from API 28 on.
            int flags = 64;
            if (sdkInt >= 28) {
                flags = 134217728;
            }
            // From API 33 on, the PackageInfoFlags overload is used; older levels pass the int
            // flags directly.
            PackageInfo packageInfo = sdkInt >= 33 ? context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(flags)) : context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // The returned package must carry this context's package name and the same uid as the
            // running application.
            if (applicationInfo != null && kotlin.jvm.internal.Intrinsics.areEqual(packageInfo.packageName, context.getPackageName()) && applicationInfo.uid == context.getApplicationInfo().uid) {
                String[] splitSourceDirs = applicationInfo.splitSourceDirs;
                // Only a single APK with no split APKs qualifies, and its path must match the
                // running application's sourceDir.
                if ((splitSourceDirs == null || splitSourceDirs.length == 0) && applicationInfo.sourceDir != null && applicationInfo.sourceDir.equals(context.getApplicationInfo().sourceDir)) {
                    String versionName = packageInfo.versionName;
                    if (versionName == null) {
                        return null;
                    }
                    // Before API 28 the int versionCode is widened to a long.
                    long longVersionCode = sdkInt >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
                    if (sdkInt >= 28) {
                        SigningInfo signingInfo = packageInfo.signingInfo;
                        apkContentsSigners = signingInfo != null ? signingInfo.getApkContentsSigners() : null;
                    } else {
                        apkContentsSigners = packageInfo.signatures;
                    }
                    // Exactly one signer is required. No signer, several signers, a blank version
                    // name or a negative version code all yield null.
                    if (apkContentsSigners == null || apkContentsSigners.length != 1 || kotlin.text.StringsKt.isBlank(versionName) || longVersionCode < 0) {
                        return null;
                    }
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(apkContentsSigners[0].toByteArray());
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                    // The SHA-256 of the signer certificate is joined with no separator, and each
                    // byte is rendered by HexFormatter(1). A limit of -1 means the output is never
                    // truncated.
                    String signerDigest = kotlin.collections.ArraysKt.joinToString(digest, "", "", "", -1, "...", new HexFormatter(1));
                    // lstat does not follow symlinks, so a symlink at sourceDir fails the S_ISREG
                    // check.
                    StructStat stat = Os.lstat(applicationInfo.sourceDir);
                    if (!OsConstants.S_ISREG(stat.st_mode)) {
                        return null;
                    }
                    long size = stat.st_size;
                    if (size <= 0) {
                        return null;
                    }
                    // Device, inode and size are recorded so that SessionStore.verifyFileUnchanged
                    // can compare them with an fstat of the open file.
                    return new InstalledPackageDescriptor(applicationInfo.sourceDir, versionName, longVersionCode, signerDigest, stat.st_dev, stat.st_ino, size);
                }
            }
            return null;
        } catch (Throwable thrown) {
            // Checked exceptions such as a package lookup or stat failure propagate unchanged to
            // the caller.
            throw sneakyThrow(thrown);
        }
    }

    public final void cancelPending() {
        // Locking the store uses the same monitor as SessionStore's synchronized methods. Passing
        // the session's own path makes requestCallback's path check succeed.
        SessionStore sessionStore = this.store;
        synchronized (sessionStore) {
            SessionState2 session = sessionStore.currentSession;
            if (session != null) {
                sessionStore.requestCallback(session.path, new HexFormatter(14));
            }
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
