/*
 * Builds a description of this app's own installed APK and owns a TaskQueue wired to the given
 * executor and main-thread handler. describeApk runs a chain of gates on the app's package info,
 * and returns null when any gate fails. Real failures, such as a missing package or a failed
 * lstat, escape unchanged through sneakyThrow. cancel checks the queue's installed task and calls
 * read on it while holding the queue's monitor.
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

import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import semaphore.Callback;

public final class PackageProbe {
    public final Context context;
    public final InstalledAppProvider taskQueue;

    public PackageProbe(Context context, ExecutorService executor, Handler mainHandler) {
        this.context = context;
        // The executor and handler are passed only into the queue's constructor and are not kept
        // as fields here.
        this.taskQueue = new InstalledAppProvider(new TaskRunner(1, this), new HexFormatter(0), new Callback(1, executor), new Callback(2, mainHandler));
    }

    /**
     * Returns null unless every gate passes: the discovery preference flag, both DeviceState
     * checks, a package record matching this app's name and uid, a single-APK install with a
     * matching sourceDir, a version name, exactly one signer and a non-negative version code. The
     * result pins the APK by path, device and inode, and adds the SHA-256 of the signer
     * certificate.
     */
    public static InstalledPackageDescriptor describeApk(PackageProbe provider) {
        try {
            Context context = provider.context;
            if (context.getSharedPreferences("nonet_discovery", 0).getBoolean("eligible", false)
                    && !DeviceState.isDisabled(context) && !DeviceState.isRestricted(context)) {
                int sdk = Build.VERSION.SDK_INT;
                int flags;
                // Signing info with getApkContentsSigners exists from API 28; older releases only
                // fill the signatures array.
                if (sdk >= 28) {
                    flags = PackageManager.GET_SIGNING_CERTIFICATES;
                } else {
                    flags = PackageManager.GET_SIGNATURES;
                }
                PackageInfo packageInfo;
                // The PackageInfoFlags overload exists from API 33, so older releases use the
                // int-flag form.
                if (sdk >= 33) {
                    packageInfo = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(flags));
                } else {
                    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
                }
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // Package name and uid must both match this process's app, or nothing is
                // described.
                if (applicationInfo != null && Intrinsics.areEqual(packageInfo.packageName, context.getPackageName())
                        && applicationInfo.uid == context.getApplicationInfo().uid) {
                    String[] splitSourceDirs = applicationInfo.splitSourceDirs;
                    // Split installs are rejected, so the descriptor always names a single base
                    // APK.
                    if (splitSourceDirs == null || splitSourceDirs.length == 0) {
                        String sourceDir = applicationInfo.sourceDir;
                        if (sourceDir != null && sourceDir.equals(context.getApplicationInfo().sourceDir)) {
                            String versionName = packageInfo.versionName;
                            if (versionName != null) {
                                // getLongVersionCode exists from API 28; earlier releases only
                                // have the int versionCode.
                                long versionCode = sdk >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
                                Signature[] apkContentsSigners;
                                if (sdk >= 28) {
                                    SigningInfo signingInfo = packageInfo.signingInfo;
                                    if (signingInfo != null) {
                                        apkContentsSigners = signingInfo.getApkContentsSigners();
                                    } else {
                                        apkContentsSigners = null;
                                    }
                                } else {
                                    apkContentsSigners = packageInfo.signatures;
                                }
                                // Zero signers or several signers yield null rather than a choice
                                // of one certificate.
                                if (apkContentsSigners != null && apkContentsSigners.length == 1
                                        && !StringsKt.isBlank(versionName) && versionCode >= 0L) {
                                    byte[] digest = MessageDigest.getInstance("SHA-256")
                                            .digest(apkContentsSigners[0].toByteArray());
                                    String signerDigest = ArraysKt.joinToString(digest, "", "", "", -1, "...", new HexFormatter(1));
                                    // lstat doesn't follow symlinks, so a link at sourceDir fails
                                    // the regular-file test below; an empty file also yields null.
                                    StructStat stat = Os.lstat(sourceDir);
                                    if (OsConstants.S_ISREG(stat.st_mode)) {
                                        long size = stat.st_size;
                                        if (size > 0L) {
                                            return new InstalledPackageDescriptor(sourceDir, versionName, versionCode,
                                                    signerDigest, stat.st_dev, stat.st_ino, size);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        } catch (Throwable thrown) {
            // Checked exceptions from PackageManager, MessageDigest or Os leave here unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Does nothing when no task is installed; the check and the read call run under one lock on
     * the queue.
     */
    public final void cancel() {
        InstalledAppProvider queue = this.taskQueue;
        synchronized (queue) {
            InstallRequest current = queue.installed;
            if (current != null) {
                queue.read(current.packageName, new HexFormatter(14));
            }
        }
    }

    // Rethrows checked exceptions unchanged, without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
