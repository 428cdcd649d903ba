/*
 * Wraps the Wi-Fi Aware system service for a Flutter method channel. It reports capability
 * snapshots, runs at most one AwareLink at a time, queues outgoing writes on that link's socket
 * executor and hands the connector its peer's address. Every entry point checks currentLink and
 * stopped, so a link is usable only while it is current, not closing and the controller has not
 * stopped. A receiver registered at construction sends a fresh capability map to Dart whenever
 * Aware state changes.
 */
package app.discovery

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.net.wifi.aware.WifiAwareManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import io.flutter.plugin.common.MethodChannel
import java.net.Inet6Address
import java.util.concurrent.RejectedExecutionException
import java.util.regex.Pattern

class AwareController(
    @JvmField val context: Context,
    @JvmField val channel: MethodChannel,
) {
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField var stopped = false
    @JvmField var link: AwareConnection? = null
    @JvmField val awareManager =
        context.getSystemService(Context.WIFI_AWARE_SERVICE) as? WifiAwareManager
    @JvmField val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val awareSupported =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_AWARE) &&
            awareManager != null

    @JvmField val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(innerContext: Context?, intent: Intent?) {
            if (intent?.action == WifiAwareManager.ACTION_WIFI_AWARE_STATE_CHANGED) {
                publishState()
            }
        }
    }

    init {
        // Registered once per controller; RECEIVER_NOT_EXPORTED keeps other apps from delivering
        // to it.
        ContextCompat.registerReceiver(
            context,
            stateReceiver,
            IntentFilter(WifiAwareManager.ACTION_WIFI_AWARE_STATE_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    /**
     * Any exception from the service query counts as unavailable, so startLink's check fails
     * cleanly instead of crashing.
     */
    fun isAvailable() = try { awareSupported && awareManager?.isAvailable == true } catch (_: Exception) { false }

    fun capabilities(): Map<String, Any?> {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val locationEnabled = try {
            // Before API 28 there is no single location switch, so location counts as enabled if
            // either the GPS or the network provider is on.
            if (Build.VERSION.SDK_INT >= 28) locationManager.isLocationEnabled
            else locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (_: Exception) { false }
        val base: Map<String, Any?> = mapOf(
            "supported" to awareSupported,
            "available" to isAvailable(),
            "wifiEnabled" to wifi.isWifiEnabled,
            "locationRequired" to (Build.VERSION.SDK_INT <= 32),
            "locationEnabled" to locationEnabled,
        )
        // Resource counts exist only from API 31; below that, or when the query fails, all three
        // count entries are null.
        val resources = if (Build.VERSION.SDK_INT >= 31) {
            try { awareManager?.availableAwareResources } catch (_: Exception) { null }
        } else null
        return base + mapOf(
            "availableDataPaths" to resources?.availableDataPathsCount,
            "availablePublishSessions" to resources?.availablePublishSessionsCount,
            "availableSubscribeSessions" to resources?.availableSubscribeSessionsCount,
        )
    }

    fun startLink(sessionId: String, role: String, secret: String) {
        // A second start while a link is current throws IllegalStateException.
        check(!stopped && link == null && isAvailable())
        if (!context.getSharedPreferences("nonet_discovery", Context.MODE_PRIVATE).getBoolean("eligible", false) ||
            DeviceState.isDisabled(context) || DeviceState.isRestricted(context)) {
            throw IllegalStateException("Local access unavailable")
        }
        checkNearbyPermission()
        // The session id must be exactly 24 characters and the secret exactly 43, using only
        // letters, digits, underscore and hyphen.
        require(Pattern.compile("^[A-Za-z0-9_-]{24}$").matcher(sessionId).matches())
        require(Pattern.compile("^[A-Za-z0-9_-]{43}$").matcher(secret).matches())
        require(role == "listener" || role == "connector")
        val link = AwareConnection(this, sessionId, role == "listener", secret)
        // Assigned before attach, so isCurrentLink already returns true for this link while attach
        // runs. If attach fails, the link is finished with UNAVAILABLE and the caller still gets
        // the original exception.
        this.link = link
        try {
            link.attach()
        } catch (failure: Exception) {
            link.fail("UNAVAILABLE")
            throw failure
        }
    }

    fun writeMessage(sessionId: String, bytes: ByteArray, result: MethodChannel.Result) {
        val link = link?.takeIf { !stopped && it.serviceName == sessionId && !it.closed.get() }
        if (link == null) {
            result.error("CLOSED", "Aware link closed", null); return
        }
        // At most 24 pending writes of up to 64 KiB each.
        if (!link.closed.get() && link.channel != null && bytes.isNotEmpty() &&
            bytes.size <= 65536 && link.listeners.size < 24
        ) {
            // The payload is copied so a later change to the caller's array cannot alter a queued
            // write.
            val listener = AwareWriteTask(link, bytes.copyOf(), result)
            link.listeners.add(listener)
            try {
                link.socketExecutor.execute(listener)
            } catch (_: RejectedExecutionException) {
                // A rejected task is finished through its own completion path with false instead
                // of throwing to the caller.
                listener.finish(false)
            }
            return
        }
        // Reached when there is no connection yet, the payload is empty or over 65536 bytes, or 24
        // writes are already pending.
        result.error("UNAVAILABLE", "Aware write window unavailable", null)
    }

    fun isCurrentLink(link: AwareConnection): Boolean {
        return !stopped && this.link === link && !link.closed.get()
    }

    fun applyPeerAddress(sessionId: String, value: Map<String, Any?>) {
        val link = link?.takeIf { it.serviceName == sessionId } ?: return
        // Only the connector dials out, so listeners ignore peer addresses.
        if (link.closed.get() || link.publisher) return
        value["ipv6"] as? String ?: return
        val port = (value["port"] as? Number)?.toInt() ?: return
        // Link-local (fe80::/10) address written as 32 lowercase hex digits.
        if (!Pattern.compile("^fe[89ab][0-9a-f]{29}$").matcher(value["ipv6"] as String).matches() ||
            (port !in 1..65535) ||
            link.linkChecked
        ) {
            return
        }
        link.peerAddress = Inet6Address.getByAddress(
            null,
            (value["ipv6"] as String).chunked(2).map {
                it.toInt(radix = 16).toByte()
            }.toByteArray(),
            0,
        )
        link.peerPort = port
        link.linkLocalConnect()
    }

    private fun publishState() {
        // Posted to the main looper because method channel calls must run on the platform thread.
        // stopped is checked when the post runs, so a stop before then suppresses the event.
        mainHandler.post {
            if (!stopped) {
                channel.invokeMethod("onState", capabilities())
            }
        }
    }

    fun checkNearbyPermission() {
        val permission = if (Build.VERSION.SDK_INT >= 33) {
            Manifest.permission.NEARBY_WIFI_DEVICES
        } else {
            Manifest.permission.ACCESS_FINE_LOCATION
        }
        if (ContextCompat.checkSelfPermission(context, permission) !=
            PackageManager.PERMISSION_GRANTED) {
            throw SecurityException()
        }
    }

}
