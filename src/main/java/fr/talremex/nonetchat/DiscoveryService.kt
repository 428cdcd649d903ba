/*
 * Runs discovery as a foreground service whose notification, id 888, reflects the relay prefs.
 * onStartCommand handles the two stop actions. Otherwise, when DiscoveryManager reports the
 * feature eligible and enabled, it marks the engine held, publishes itself as instance, starts the
 * BLE scan and the engine, then calls updateRelayState. updateRelayState turns prefs and power
 * state into EngineManager.resumed, reposts the notification only when the text list from
 * buildNotificationTexts has changed, and signals relayChanged to Dart. onDestroy drops the hold,
 * clears instance if it still points here and unregisters the battery receiver registered in
 * onCreate.
 */
package fr.talremex.nonetchat

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat
import app.discovery.DiscoveryManager
import app.discovery.DiscoveryNotifier
import app.discovery.ServiceRegistration
import app.discovery.EngineManager
import app.discovery.NotificationHelper
import app.discovery.FindingPlugin
import app.discovery.SystemEventReceiver

/**
 * Long-lived foreground service.
 */
class DiscoveryService : Service() {

    /**
     * Texts last shown in the notification; updateRelayState compares a fresh list against this to
     * skip reposting unchanged content.
     */
    private var lastRelays: List<String>? = null
    private var batteryReceiver: SystemEventReceiver? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val notification = NotificationHelper.buildServiceNotification(this)
        // The startForeground overload that takes a service type exists from API 29 on, so older
        // devices get the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                888,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE,
            )
        } else {
            startForeground(888, notification)
        }
        // Seeds the comparison baseline, so the first updateRelayState reposts only if the texts
        // changed since creation.
        lastRelays = buildNotificationTexts(DiscoveryManager(this))
        // Listen for battery state changes.
        batteryReceiver = SystemEventReceiver(1, this).also { receiver ->
            ContextCompat.registerReceiver(
                this,
                receiver,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                ContextCompat.RECEIVER_NOT_EXPORTED,
            )
        }
    }

    private var relayHandle: Any? = null

    /**
     * The owner that holds this service in the media-playback foreground; DiscoveryForegroundManager
     * lets one owner at a time set it.
     */
    var foregroundOwner: Any? = null

    /**
     * The beacon registration attached to this service by DiscoveryForegroundManager. While it is
     * active the foreground notification shows its texts; BeaconController reads it as the notice.
     */
    @JvmField var registration: ServiceRegistration? = null
    /**
     * Alias of registration: reading or writing notice touches the same field, and beacon below is
     * a read-only alias of it.
     */
    var notice: ServiceRegistration?
        get() = registration
        set(value) {
            registration = value
        }
    val beacon: ServiceRegistration?
        get() = registration

    /**
     * Restarts the foreground state with a freshly built notification, keeping the media-playback
     * type while an owner holds it.
     */
    /** Stops the service, as its stop action does; onDestroy then releases the engine hold. */
    fun shutdown() {
        stopSelf()
    }

    fun refreshForeground() {
        val notification = DiscoveryNotifier.buildNotification(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Type bits are OR-ed: with an owner set the result is CONNECTED_DEVICE |
            // MEDIA_PLAYBACK, without one CONNECTED_DEVICE alone.
            startForeground(
                888,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE or
                    if (foregroundOwner != null) ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK else 0,
            )
        } else {
            startForeground(888, notification)
        }
    }

    override fun onDestroy() {
        // Clears the shared reference only while it still points here, so destroying an older
        // instance leaves a newer one published.
        if (instance === this) {
            instance = null
            FindingPlugin.activeInstance?.endStaleSessions()
        }
        batteryReceiver?.let { unregisterReceiver(it) }
        batteryReceiver = null
        EngineManager.resumed = false
        EngineManager.channel?.invokeMethod("relayChanged", null)
        // Drops the hold set in onStartCommand before stopIfIdle runs.
        EngineManager.engineState.released = false
        EngineManager.stopIfIdle()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = DiscoveryManager(this)
        // This branch does not return; it falls through, so discovery keeps running if the manager
        // still reports it eligible.
        if (intent?.action == "fr.example.nonetchat.STOP_RELAY") {
            manager.setRelayEnabled(false)
            updateRelayState()
        }
        if (intent?.action == "fr.example.nonetchat.STOP_DISCOVERY") {
            manager.setEnabled(false)
            // Reports the stored revision to Dart before stopping, or 0 when the key was never
            // written.
            val stopRevision = manager.prefs.getLong("relayStopRevision", 0)
            EngineManager.channel?.invokeMethod(
                "backgroundDisabled",
                mapOf("stopRevision" to stopRevision),
            )
            stopSelf()
            return START_NOT_STICKY
        }
        if (!manager.isEligibleAndEnabled() ||
            manager.hasUnacknowledgedExit()
        ) {
            stopSelf()
            return START_NOT_STICKY
        }
        // Set before updateRelayState, because resumed is derived from released.
        EngineManager.engineState.released = true
        instance = this
        manager.startBleScan()
        EngineManager.start(this)
        updateRelayState()
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then gets a null intent and takes this normal start path.
        return START_STICKY
    }

    /** Re-reads prefs, republishes the notification when its texts changed and notifies Dart. */
    fun updateRelayState() {
        val manager = DiscoveryManager(this)
        // The relay counts as enabled only when all four checks pass; isExternallyPowered yields a
        // nullable value and null counts as not powered. Example: relay on, eligible, no pending
        // exit and power unknown gives false, so resumed becomes false.
        val relayEnabled = manager.isRelayEnabled() &&
            manager.isEligibleAndEnabled() &&
            !manager.hasUnacknowledgedExit() &&
            manager.isExternallyPowered() == true
        EngineManager.resumed = relayEnabled && EngineManager.engineState.released
        val notificationTexts = buildNotificationTexts(manager)
        if (notificationTexts != lastRelays) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(
                888,
                NotificationHelper.buildServiceNotification(this),
            )
            lastRelays = notificationTexts
        }
        // Sent on every call, even when the notification was left untouched.
        EngineManager.channel?.invokeMethod("relayChanged", null)
    }

    companion object {
        /**
         * The setter copies every assignment into current, so both names always hold the same
         * object.
         */
        var instance: DiscoveryService? = null
            set(value) {
                field = value
                current = value
            }

        /** The same instance under the name line A's Java callers read as a field. */
        @JvmField var current: DiscoveryService? = null

        /**
         * Returns the relay flag as text, then title, body and stop label. With the relay on this
         * is e.g. ["true", title, relayBody, relayStopLabel], otherwise serviceBody and stopLabel
         * are used. A missing or null pref becomes "NoNetChat". The list serves only as a change
         * key; the posted notification is built by NotificationHelper.
         */
        fun buildNotificationTexts(manager: DiscoveryManager): List<String> {
            val enabled = manager.isRelayEnabled().toString()
            val prefs = manager.prefs
            val serviceTitle = prefs.getString("serviceTitle", "NoNetChat")
                ?: "NoNetChat"
            val status = prefs.getString(
                if (manager.isRelayEnabled()) "relayBody"
                else "serviceBody",
                "NoNetChat"
            ) ?: "NoNetChat"
            val checkboxLabel = prefs.getString(
                if (manager.isRelayEnabled()) "relayStopLabel"
                else "stopLabel",
                "NoNetChat"
            ) ?: "NoNetChat"
            return listOf(enabled, serviceTitle, status, checkboxLabel)
        }
    }
}
