/*
 * Gates and launches one hotspot operation at a time for a GATT server name. validateStart throws
 * IllegalStateException for busy, unsupported, occupied or ineligible states,
 * IllegalArgumentException for a malformed name, and SecurityException when the Wi-Fi permission
 * is missing. start records a LocalHotspotTask and runs it on that task's executor. advertise also
 * needs API 29, valid credentials, a port and an IPv4 host, and records a
 * WifiNetworkConnectRequest. isCurrent lets a running task confirm that it is still the recorded,
 * uncancelled operation.
 */
package app.discovery

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import io.flutter.plugin.common.MethodChannel
import java.util.regex.Pattern

class DiscoveryCoordinator(
    val context: Context,
    val channel: MethodChannel,
    val nonetEligibility: () -> Boolean,
) {
    val handler = Handler(Looper.getMainLooper())
    var busy = false
    var operation: HotspotTaskBase? = null
    /**
     * The safe cast yields null for an unexpected service, which makes localHotspotSupported
     * false.
     */
    val manager: WifiManager? =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
    val connectivity: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val localHotspotSupported = manager != null &&
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)

    /**
     * Compares by identity, so a replaced or cancelled task, or any task while busy, is no longer
     * current.
     */
    fun isCurrent(operation: HotspotTaskBase): Boolean =
        !busy && this.operation === operation && !operation.cancelledFlag.get()

    /** Verifies that a new operation for [gattServerName] may start now. */
    fun validateStart(gattServerName: String) {
        check(
            !busy &&
                localHotspotSupported &&
                operation == null &&
                nonetEligibility(),
        )
        // The eligible flag defaults to false, so start is blocked until that preference is stored
        // as true.
        val prefs = context.getSharedPreferences("nonet_discovery", Context.MODE_PRIVATE)
        check(
            prefs.getBoolean("eligible", false) &&
                !DeviceCapabilities.isDiscoveryBlocked(context) &&
                !DeviceCapabilities.isDiscoveryRestricted(context),
        )
        // The name must be exactly 24 letters, digits, underscores or hyphens. A 23-character
        // name, or one containing a dot, fails require.
        val service = Pattern.compile("^[A-Za-z0-9_-]{24}\$").matcher(gattServerName)
        require(service.matches())
        // From API 33, NEARBY_WIFI_DEVICES replaces fine location as the required permission.
        val locationPermission =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                android.Manifest.permission.NEARBY_WIFI_DEVICES
            } else {
                android.Manifest.permission.ACCESS_FINE_LOCATION
            }
        if (ContextCompat.checkSelfPermission(context, locationPermission)
            != PackageManager.PERMISSION_GRANTED
        ) {
            throw SecurityException()
        }
    }

    fun start(gattServerName: String, result: MethodChannel.Result?) {
        validateStart(gattServerName)
        val task: HotspotTaskBase = LocalHotspotTask(this, gattServerName, result)
        // The operation is recorded before execution so that the task sees itself when it checks
        // isCurrent.
        operation = task
        task.executor.execute(task::start)
    }

    fun advertise(
        gattServerName: String,
        hotspotSsid: String,
        hotspotPassword: String,
        ipAddress: String,
        port: Int,
        result: MethodChannel.Result?,
    ) {
        validateStart(gattServerName)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            throw UnsupportedOperationException()
        }
        // The port must be in 1..65535, so port 0 is rejected.
        require(
            DeviceCapabilities.isValidHotspotCredentials(hotspotSsid, hotspotPassword) &&
                port in 1..65535,
        )
        // An address that does not parse as IPv4 throws IllegalArgumentException.
        val host = DeviceCapabilities.parseInet4Address(ipAddress) ?: throw IllegalArgumentException()
        val request = WifiNetworkConnectRequest(
            this,
            gattServerName,
            result,
            hotspotSsid,
            hotspotPassword,
            host,
            port,
        )
        operation = request
        request.connect()
    }

}
