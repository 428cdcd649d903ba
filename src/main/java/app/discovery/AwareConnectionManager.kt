/*
 * Keeps at most one Wi-Fi Aware link for a Flutter method channel. It reports Aware state to Dart,
 * validates and opens an AwareLink, passes it the peer's address and queues outgoing messages on
 * the link's send executor. Calls that name a service act only when the name matches the stored
 * transfer and that link is not closing. State broadcasts are re-posted to the main thread and
 * forwarded until closed is set.
 */
package app.discovery

import android.Manifest
import android.annotation.SuppressLint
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
import java.net.UnknownHostException
import java.util.concurrent.RejectedExecutionException

internal class AwareConnectionManager(
    @JvmField val context: Context,
    @JvmField val channel: MethodChannel,
) {
    @JvmField val awareManager = context.getSystemService(Context.WIFI_AWARE_SERVICE) as? WifiAwareManager
    @JvmField val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @JvmField val handler = Handler(Looper.getMainLooper())
    val awareSupported = context.packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_AWARE) &&
        awareManager != null
    @JvmField var transfer: AwareLink? = null
    @JvmField var closed = false
    val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == WifiAwareManager.ACTION_WIFI_AWARE_STATE_CHANGED) emitState()
        }
    }

    init {
        ContextCompat.registerReceiver(
            context,
            stateReceiver,
            IntentFilter(WifiAwareManager.ACTION_WIFI_AWARE_STATE_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    fun checkNearbyPermission() {
        // API 33 and later need NEARBY_WIFI_DEVICES. Earlier versions check fine location instead,
        // and a denied permission throws a SecurityException with no message.
        val permission = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                Manifest.permission.NEARBY_WIFI_DEVICES
            else -> Manifest.permission.ACCESS_FINE_LOCATION
        }
        if (ContextCompat.checkSelfPermission(context, permission) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            throw SecurityException()
        }
    }

    /**
     * True only while the manager is open, the given link is the very instance stored in transfer
     * (identity, not equality) and it has not begun closing, so a replaced link gets false.
     */
    fun isActiveTransfer(active: AwareLink): Boolean =
        !closed && transfer === active && !active.closing.get()

    fun isAwareAvailable(): Boolean =
        try { awareSupported && awareManager?.isAvailable == true } catch (e: Exception) { false }

    @Suppress("DEPRECATION")
    @SuppressLint("MissingPermission")
    fun getAwareState(): Map<String, Any?> {
        val wifiManager = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // API 28 and later read the global location switch. Older versions count location as on if
        // either the GPS or the network provider is enabled, and any exception counts as off.
        val locationEnabled = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                locationManager.isLocationEnabled
            } else {
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            }
        } catch (e: Exception) {
            false
        }
        // locationRequired is true up to API 32, the same versions for which checkNearbyPermission
        // checks fine location.
        val base = mapOf(
            "supported" to awareSupported,
            "available" to isAwareAvailable(),
            "wifiEnabled" to wifiManager.isWifiEnabled,
            "locationRequired" to (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2),
            "locationEnabled" to locationEnabled,
        )
        // Resource counts exist from API 31. Below that, or if the query throws, all three counts
        // are sent as null.
        val resources = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try { awareManager?.availableAwareResources } catch (e: Exception) { null }
        } else {
            null
        }
        return base + mapOf(
            "availableDataPaths" to resources?.availableDataPathsCount,
            "availablePublishSessions" to resources?.availablePublishSessionsCount,
            "availableSubscribeSessions" to resources?.availableSubscribeSessionsCount,
        )
    }

    @SuppressLint("MissingPermission")
    fun openTransfer(serviceName: String, role: String, passphrase: String) {
        // A closed manager, an existing transfer or unavailable Aware fails before the preference
        // flag, the permission or any argument is checked.
        if (closed || transfer != null || !isAwareAvailable()) {
            throw IllegalStateException("Check failed.")
        }
        if (!context.getSharedPreferences("nonet_discovery", Context.MODE_PRIVATE)
                .getBoolean("eligible", false)
        ) {
            throw IllegalStateException("Local access unavailable")
        }
        checkNearbyPermission()
        // The service name must be exactly 24 and the passphrase exactly 43 letters, digits,
        // underscores or hyphens. Role must be listener or connector, and listener passes true to
        // AwareLink.
        require(Regex("^[A-Za-z0-9_-]{24}$").matches(serviceName))
        require(Regex("^[A-Za-z0-9_-]{43}$").matches(passphrase))
        require(role == "listener" || role == "connector")
        val created = AwareLink(this, serviceName, role == "listener", passphrase)
        // The link is stored before attach, so it is already current for isActiveTransfer while it
        // attaches. If attach throws, the link reports UNAVAILABLE and the exception is rethrown.
        transfer = created
        try {
            created.attach()
        } catch (error: Exception) {
            created.reportError("UNAVAILABLE")
            throw error
        }
    }

    @Throws(UnknownHostException::class)
    fun setPeerAddress(serviceName: String, payload: Map<*, *>) {
        // Ignored unless the named link is current, not closing and not a publisher, and the
        // payload carries a string ipv6 and a numeric port.
        val transfer = transfer?.takeIf { it.serviceName == serviceName && !it.closing.get() }
        if (transfer == null || transfer.publisher) return
        val address = payload["ipv6"] as? String
        val port = (payload["port"] as? Number)?.toInt()
        if (address == null || port == null) return
        // The address must be 32 lowercase hex digits with no separators, starting fe8 to feb,
        // which is the IPv6 link-local range. A port outside 1..65535, or a link already
        // connecting, is ignored.
        if (!Regex("^fe[89ab][0-9a-f]{29}$").matches(address)) return
        if (port !in 1..65535 || transfer.connecting) return
        // Byte i comes from characters 2i and 2i+1, so a leading "fe80" gives bytes 0xfe and 0x80.
        // The null host name means no lookup is made, and the scope id is 0.
        transfer.peerAddress = Inet6Address.getByAddress(
            null,
            ByteArray(16) { address.substring(it * 2, it * 2 + 2).toInt(16).toByte() },
            0,
        )
        transfer.peerPort = port
        transfer.startPeerLink()
    }

    fun writeMessage(serviceName: String, message: ByteArray, result: MethodChannel.Result) {
        // A missing, renamed or closing link answers CLOSED, and the remaining checks answer
        // UNAVAILABLE.
        val transfer = transfer?.takeIf { it.serviceName == serviceName && !it.closing.get() }
        if (transfer == null) {
            result.error("CLOSED", "Aware link closed", null)
            return
        }
        // A write needs open streams, 1 to 65536 bytes and fewer than 24 queued tasks. A
        // 65536-byte message passes, while a 65537-byte one or a 25th pending write is refused.
        if (transfer.closing.get() || transfer.streams == null || message.isEmpty() ||
            message.size > 65536 || transfer.listeners.size >= 24
        ) {
            result.error("UNAVAILABLE", "Aware write window unavailable", null)
            return
        }
        // The bytes are copied so later changes to the caller's array cannot alter the queued
        // write. The task joins listeners before execution, and an executor rejection completes it
        // with false.
        val task = AwareSendTask(transfer, message.copyOf(), result)
        transfer.listeners.add(task)
        try {
            transfer.sendExecutor.execute(task)
        } catch (e: RejectedExecutionException) {
            task.complete(false)
        }
    }

    private fun emitState() {
        // closed is checked again when the posted block runs, because it may be set between
        // posting and running.
        if (closed) return
        handler.post { if (!closed) channel.invokeMethod("discoveryAwareStateChanged", getAwareState()) }
    }

}
