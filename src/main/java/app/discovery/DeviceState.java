/*
 * Static helpers on the state of the device and the app, and the runners that move work off or
 * onto the main thread. The checks take a Context and read system services only; the runners take
 * Function0 tasks. Work handed to launch, runAsync and submit runs in order on one background
 * thread, so notification calls, notification actions and the local reset never overlap.
 */
package app.discovery;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.io.File;
import java.util.List;
import java.util.Map;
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
     * True while the local state is locked away: the discovery store is not marked eligible, as on
     * a fresh install or right after resetLocalData. Secrets may then be erased, and nothing that
     * reveals the user's identity (a contact card) is offered.
     */
    public static boolean isSecured(Context context) {
        return !context.getSharedPreferences("nonet_discovery", Context.MODE_PRIVATE).getBoolean("eligible", false);
    }

    /** True when this app is disabled or suspended (for example paused by the user or an admin). */
    public static boolean isDisabled(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return !info.enabled || (info.flags & ApplicationInfo.FLAG_SUSPENDED) != 0;
    }

    /**
     * Reads an optional string argument of a contact card, trimmed. A missing or null value gives
     * the empty string; a value that is not a string or is longer than maxLength gives null.
     */
    public static String stringArg(int maxLength, String key, Map<?, ?> arguments) {
        Object value = arguments.get(key);
        if (value == null) {
            return "";
        }
        if (!(value instanceof String)) {
            return null;
        }
        String text = ((String) value).trim();
        return text.length() > maxLength ? null : text;
    }

    /**
     * Reads an optional list of strings, each trimmed, blank entries dropped. A missing or null
     * value gives an empty list; a value that is not a list, an entry that is not a string, or an
     * entry longer than maxLength gives null.
     */
    public static ArrayList<String> listArg(int maxLength, String key, Map<?, ?> arguments) {
        Object value = arguments.get(key);
        ArrayList<String> entries = new ArrayList<>();
        if (value == null) {
            return entries;
        }
        if (!(value instanceof List)) {
            return null;
        }
        for (Object entry : (List<?>) value) {
            if (!(entry instanceof String)) {
                return null;
            }
            String text = ((String) entry).trim();
            if (text.length() > maxLength) {
                return null;
            }
            if (!text.isEmpty()) {
                entries.add(text);
            }
        }
        return entries;
    }

    /** Adds a contact data row of the given MIME type holding value, unless value is blank. */
    public static void addRow(ArrayList<ContentValues> rows, String mimeType, String value) {
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        ContentValues row = new ContentValues();
        row.put("mimetype", mimeType);
        row.put("data1", value);
        rows.add(row);
    }

    /** True while the device is locked, so that credential-bound secrets are not at hand. */
    public static boolean isDeviceLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isDeviceLocked();
    }

    /**
     * Returns the SHA-256 (lowercase hex) of an attachment that lies directly inside directory.
     * The file must be expectedSize bytes long before, during and after the read; otherwise
     * AttachmentSizeChangedException is thrown. A file elsewhere, or a size outside 0 to
     * 2,000,000,000, throws IllegalArgumentException.
     */
    public static String copyAttachment(File directory, File file, Long expectedSize) throws IOException {
        long size = expectedSize;
        File canonical = file.getCanonicalFile();
        File parent = directory.getCanonicalFile();
        if (size < 0L || size > 2_000_000_000L || !canonical.isFile() || !parent.isDirectory()
                || !parent.equals(canonical.getParentFile())) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (canonical.length() != size) {
            throw new AttachmentSizeChangedException();
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        long length = 0L;
        try (FileInputStream stream = new FileInputStream(canonical)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) >= 0) {
                length += count;
                if (length > size) {
                    throw new AttachmentSizeChangedException();
                }
                digest.update(buffer, 0, count);
            }
        }
        if (length != size || canonical.length() != size) {
            throw new AttachmentSizeChangedException();
        }
        StringBuilder hex = new StringBuilder();
        for (byte value : digest.digest()) {
            hex.append(String.format("%02x", value));
        }
        return hex.toString();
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

    /**
     * The vibration pattern that a notification of this kind ("sos", "alert", "message") plays on
     * its channel, or null for any other pair. Android patterns start with a delay, then alternate
     * on and off durations.
     */
    public static long[] vibrationPattern(String kind, String channelId) {
        if ("sos".equals(kind) && "sos_received_channel_id".equals(channelId)) {
            return new long[]{0L, 350L, 250L, 350L};
        }
        if ("alert".equals(kind) && "area_alert_channel_id".equals(channelId)) {
            return new long[]{0L, 100L, 150L, 100L};
        }
        if ("message".equals(kind) && ("chat_received_channel_id".equals(channelId) || "group_received_channel_id".equals(channelId))) {
            return new long[]{0L, 30L};
        }
        return null;
    }

    /**
     * True while the system has paused this app's notifications, as it does for a suspended
     * package (API 29 and later; always false before).
     */
    public static boolean isNotificationsSuspended(Context context) {
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager != null && notificationManager.areNotificationsPaused();
    }

    /** True while the device is locked behind its secure lock screen. */
    public static boolean isLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isDeviceLocked();
    }

    /** True while battery saver is on. */
    public static boolean isPowerSaveEnabled(Context context) {
        android.os.PowerManager powerManager = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    /** True while airplane mode is on. */
    public static boolean isAirplaneModeOn(Context context) {
        return android.provider.Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** Discovery feedback is blocked while the system pauses this app's notifications. */
    public static boolean isFeedbackBlocked(Context context) {
        return isNotificationsSuspended(context);
    }

    /** Discovery feedback is suppressed while the app's background activity is restricted. */
    public static boolean isFeedbackSuppressed(Context context) {
        return isRestricted(context);
    }

    /** Deletes the file if it is still there; true once it no longer exists. */
    public static boolean ensureDeleted(File file) {
        return !file.exists() || file.delete() || !file.exists();
    }
}
