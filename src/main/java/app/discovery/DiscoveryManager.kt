/*
 * Keeps the discovery and relay switches in a private SharedPreferences file. From those switches,
 * the Android version, granted permissions, radio state and the last process exit, it decides
 * whether a BLE scan or a wake job may start. setEnabled, setEligible and setRelayEnabled write
 * the switches; turning either of the first two off also clears relay mode and calls
 * stopDiscovery. scheduleWake passes through isWifiAvailable, starts the scan via startBleScan,
 * then enqueues a throttled WorkManager job. stopDiscovery cancels both, using the same
 * PendingIntent and unique work name, while EngineManager.paused records whether a scan is
 * registered.
 */
package app.discovery

import android.Manifest
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.app.PendingIntent
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.ParcelUuid
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import fr.talremex.nonetchat.DiscoveryReceiver
import fr.talremex.nonetchat.DiscoveryWorker
import java.security.MessageDigest
import org.json.JSONObject

/**
 * Every method reads or writes prefs, so instances built on the same Context share one stored
 * state.
 */
class DiscoveryManager(val context: Context) {
    @JvmField val prefs = context.getSharedPreferences("nonet_discovery", Context.MODE_PRIVATE)

    fun setEnabled(enabled: Boolean) {
        // optedOut is the inverse of enabled, and saveSettings can set enabled back to true only
        // while optedOut is false.
        prefs.edit().putBoolean("optedOut", !enabled).putBoolean("enabled", enabled).apply()
        if (!enabled) {
            setRelayEnabled(false)
            stopDiscovery()
        }
    }

    fun setEligible(eligible: Boolean) {
        // commit writes synchronously and returns false on failure, so check throws before any
        // shutdown step runs.
        check(prefs.edit().putBoolean("eligible", eligible).commit()) { "Could not save eligibility" }
        if (!eligible) {
            setRelayEnabled(false)
            stopDiscovery()
        }
    }
    fun setRelayEnabled(enabled: Boolean) {
        val edit = prefs.edit().putBoolean("relayEnabled", enabled)
        if (!enabled) {
            // The counter grows on every disable, even when relay mode was already off (3 becomes
            // 4), and getStatus reports it.
            edit.putLong("relayStopRevision", prefs.getLong("relayStopRevision", 0) + 1)
        }
        check(edit.commit()) { "Could not save relay mode" }
    }

    fun stopDiscovery() {
        // Clearing paused makes the next startBleScan register a fresh scan instead of returning
        // early.
        EngineManager.paused = false
        // Stopping a PendingIntent scan needs API 26; without the BLE permissions it is skipped,
        // and any exception it raises is swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasBlePermissions()) {
            try {
                context.getSystemService(BluetoothManager::class.java)?.adapter?.bluetoothLeScanner
                    ?.stopScan(createScanPendingIntent())
            } catch (_: Exception) {}
        }
        // This is the unique name scheduleWake enqueues under.
        WorkManager.getInstance(context).cancelUniqueWork("nonet-discovery-wake")
    }

    /**
     * Clears relay mode if a user-requested exit is unacknowledged, then stores the latest exit
     * timestamp of any reason. hasUnacknowledgedExit stays false until a newer exit appears.
     */
    fun acknowledgeLastExit() {
        if (hasUnacknowledgedExit()) setRelayEnabled(false)
        val timestamp = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                    .getHistoricalProcessExitReasons(context.packageName, 0, 1)
                    .firstOrNull()?.timestamp ?: 0L
            } catch (_: SecurityException) {
                // Storing 0 here is harmless for gating, because hasUnacknowledgedExit treats its
                // own SecurityException as unacknowledged.
                0L
            }
        } else 0L
        prefs.edit().putLong("acknowledgedExit", timestamp).apply()
    }

    fun scheduleWake(force: Boolean) {
        if (!isWifiAvailable()) return
        startBleScan()
        val runtime = EngineManager.engineState
        // While the engine state is acquired or released, no wake job is queued, although the scan
        // above was still attempted.
        if (runtime.acquired || runtime.released) return
        val now = SystemClock.elapsedRealtime()
        val boot = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, 0)
        // Defaults make a first call pass. Example: last 500000 and now 560000 in the same boot
        // gives 60000 < 120000, so it returns; now 640000 goes ahead.
        val sameBoot = prefs.getInt("wakeBoot", -1) == boot; val last = prefs.getLong("wakeTime", -120_000)
        // Throttle wake requests to one every two minutes within the same boot
        if (!force && sameBoot && now >= last && now - last < 120_000) return
        // The time is stored before enqueueing, so a second call within two minutes is throttled
        // even if enqueueing fails.
        prefs.edit().putInt("wakeBoot", boot).putLong("wakeTime", now).apply()
        // Runs expedited when quota allows, otherwise as ordinary work.
        val request = OneTimeWorkRequestBuilder<DiscoveryWorker>()
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .build()
        // REPLACE cancels any pending wake request, so at most one stays queued.
        WorkManager.getInstance(context)
            .beginUniqueWork("nonet-discovery-wake", ExistingWorkPolicy.REPLACE, request)
            .enqueue()
    }

    fun hasUnacknowledgedExit(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return try {
            val latest = activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 1).firstOrNull()
            // Only the single most recent exit is checked, and a SecurityException counts as
            // unacknowledged, which blocks scanning and waking.
            latest != null && latest.reason == ApplicationExitInfo.REASON_USER_REQUESTED &&
                latest.timestamp != prefs.getLong("acknowledgedExit", 0)
        } catch (_: SecurityException) { true }
    }

    fun isWifiAvailable(): Boolean {
        if (!isEligibleAndEnabled() || hasUnacknowledgedExit()) return false
        // Bluetooth on with all BLE permissions is enough; only otherwise does the Wi-Fi switch
        // decide.
        if (hasBlePermissions() && isBluetoothEnabled() == true) return true
        @Suppress("DEPRECATION")
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifi.isWifiEnabled
    }

    /** Whether a background discovery pass may run now; the name DiscoveryWork's pass uses. */
    fun canRun(): Boolean = isWifiAvailable()

    fun startBleScan(): Boolean {
        // Scanning needs API 31+, the switches on, no unacknowledged exit, the permissions, and
        // Bluetooth reported as true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || !isEligibleAndEnabled() || hasUnacknowledgedExit() ||
            !hasBlePermissions() || isBluetoothEnabled() != true) return false
        // paused true means a scan was already started, so success is returned without registering
        // again.
        if (EngineManager.paused) return true
        return try {
            val scanner = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                ?.bluetoothLeScanner ?: return false
            val filter = listOf(
                ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("b8a0e872-91d0-4b2b-a69e-3f8c94294f21"))
                    .build()
            )
            // Low-power scanning with results batched every 10 seconds, delivered through the
            // broadcast PendingIntent.
            val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .setReportDelay(10_000).build()
            (scanner.startScan(filter, settings, createScanPendingIntent()) in listOf(0, 1))
                .also { EngineManager.paused = it }
        } catch (_: SecurityException) { false } catch (_: IllegalStateException) { false }
    }

    /**
     * null means unknown: BLUETOOTH_CONNECT missing on API 31+, no adapter, or a
     * SecurityException. Callers compare with true, so null acts as off.
     */
    fun isBluetoothEnabled(): Boolean? {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                androidx.core.content.ContextCompat.checkSelfPermission(
                    context, Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) return null
            return (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.isEnabled
        } catch (_: SecurityException) { return null }
    }

    fun isEligibleAndEnabled(): Boolean = prefs.getBoolean("eligible", false) &&
        prefs.getBoolean("enabled", false)
    fun isRelayEnabled(): Boolean = prefs.getBoolean("relayEnabled", false)

    fun hasBlePermissions(): Boolean {
        // API 31+ needs all three Bluetooth permissions; older versions need fine location only.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) listOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE,
        ) else listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        return permissions.all {
            androidx.core.content.ContextCompat.checkSelfPermission(
                context, it
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Identical request code, target and action on every call, so stopDiscovery matches the
     * PendingIntent startBleScan registered. FLAG_MUTABLE on API 31+ lets the system attach scan
     * results.
     */
    fun createScanPendingIntent(): PendingIntent = PendingIntent.getBroadcast(
        context,
        45_821,
        Intent(context, DiscoveryReceiver::class.java).setAction("fr.talremex.nonetchat.BLE_DISCOVERY"),
        PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else 0
    )

    fun isExternallyPowered(): Boolean? {
        // Reads the sticky battery broadcast without registering a receiver; a missing broadcast
        // or missing EXTRA_PLUGGED gives null, and any nonzero plug type gives true.
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val plugged = battery?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: return null
        return if (plugged < 0) null else plugged != 0
    }

    fun saveSettings(values: Map<String, Any?>) {
        prefs.edit().apply {
            listOf("serviceTitle", "serviceBody", "stopLabel", "relayBody", "relayStopLabel").forEach { key ->
                (values[key] as? String)?.takeIf { it.length <= 500 }?.let { putString(key, it) }
            }
            // enabled is true only when values holds Boolean true and setEnabled(false) has not
            // opted out.
            putBoolean("enabled", !prefs.getBoolean("optedOut", false) && values["enabled"] == true)
        }.apply()
    }

    fun getStatus(): Map<String, Any?> {
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        val status = battery?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        return mapOf(
            "uiAttached" to EngineManager.engineState.acquired,
            "bluetooth" to isBluetoothEnabled(),
            "wifi" to (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled,
            "backgroundAllowed" to prefs.getBoolean("optedOut", false).not(),
            "wakeSupported" to (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S),
            "enabled" to isEligibleAndEnabled(),
            "relayEnabled" to isRelayEnabled(),
            "relayActive" to EngineManager.resumed,
            "relayStopRevision" to prefs.getLong("relayStopRevision", 0),
            "externallyPowered" to isExternallyPowered(),
            "batteryOptimized" to !(context.getSystemService(Context.POWER_SERVICE) as PowerManager)
                .isIgnoringBatteryOptimizations(context.packageName),
            "batteryPercent" to if (level >= 0 && scale > 0) (level * 100 / scale).coerceAtMost(100) else null,
            "charging" to if (status < 0) null else status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL,
        )
    }

    fun clearNotificationTime(value: String) {
        // Same SHA-256 hex key as tryRecordNotification; the stored boot is not checked here.
        val key = MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
        // Unparseable stored JSON leaves the preferences untouched.
        val map = try { JSONObject(prefs.getString("notificationTimes", "{}") ?: "{}") } catch (_: Exception) { return }
        map.remove(key)
        prefs.edit().putString("notificationTimes", map.toString()).apply()
    }

    @Synchronized
    fun tryRecordNotification(minutes: Int, receiverKey: String): Boolean {
        val key = MessageDigest.getInstance("SHA-256").digest(receiverKey.toByteArray()).joinToString("") { "%02x".format(it) }
        val now = SystemClock.elapsedRealtime(); val boot = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, 0)
        // Stored times are elapsed-realtime values, so they are only valid for the boot they were recorded in
        val map = if (prefs.getInt("notificationBoot", -1) == boot) try {
            JSONObject(prefs.getString("notificationTimes", "{}") ?: "{}")
        } catch (_: Exception) { JSONObject() } else JSONObject()
        val last = map.optLong(key, -1)
        // Example: minutes 5, last 1000000, now 1200000 gives 200000 < 300000, so false. A stored
        // time later than now never blocks.
        if (last >= 0 && now >= last && now - last < minutes.coerceAtMost(1_440) * 60_000L) return false
        // Evict the oldest entry once the table is full
        if (map.length() >= 512 && !map.has(key)) {
            // Drops the smallest stored time, keeping the table at 512 entries; an existing key is
            // updated without eviction.
            map.keys().asSequence().minByOrNull { map.optLong(it) }?.let { map.remove(it) }
        }
        map.put(key, now)
        prefs.edit()
            .putInt("notificationBoot", boot)
            .putString("notificationTimes", map.toString())
            .apply()
        return true
    }
}
