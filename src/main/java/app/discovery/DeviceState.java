/*
 * Static helpers on the state of the device and the app, and the runners that move work off or
 * onto the main thread. The checks take a Context and read system services only; the runners take
 * Function0 tasks. Work handed to launch, runAsync and submit runs in order on one background
 * thread, so notification calls, notification actions and the local reset never overlap.
 */
package app.discovery;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;

public final class DeviceState {
    /** Threads are created on first use and are daemons, so they never keep the process alive. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "nonet-device-state");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DeviceState() {
    }

    /**
     * True when the device has a secure screen lock (PIN, pattern or password). MainActivity
     * protects its recents preview, and below API 33 its screenshots, on such devices until
     * Flutter asks otherwise through protectTaskPreview.
     */
    public static boolean isScreenSecurityEnabled(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isDeviceSecure();
    }

    /**
     * True when the user has restricted this app's background activity (API 28 and later; always
     * false before). Alarms, finding actions and the eligibility gates then do nothing.
     */
    public static boolean isRestricted(Context context) {
        if (Build.VERSION.SDK_INT < 28) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager != null && activityManager.isBackgroundRestricted();
    }

    /**
     * True while this app's process is in the foreground, that is while the user has one of its
     * activities on screen. A foreground service alone does not count.
     */
    public static boolean isAppActive(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        // Since API 22 the list holds only the caller's own processes; it may be null.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Runs a broadcast's work on the background thread, after onReceive has returned; the task
     * finishes the receiver's PendingResult itself.
     */
    public static void launch(Function0<?> task) {
        worker.execute(task::invoke);
    }

    /** Runs a method-channel task on the background thread; the task replies on the main thread. */
    public static void runAsync(Function0<?> task) {
        worker.execute(task::invoke);
    }

    /** Queues a follow-up task on the background thread, behind any work already queued. */
    public static void submit(Function0<?> task) {
        worker.execute(task::invoke);
    }

    /** Posts a task to the main thread, even when called from it. */
    public static void postToMain(Function0<?> task) {
        mainHandler.post(task::invoke);
    }
}
