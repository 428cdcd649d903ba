/*
 * Checks eligibility for Wi-Fi discovery and starts one operation at a time. checkEligibility
 * requires the manager not stopped, Wi-Fi present, no registered operation, the checker returning
 * true, a stored eligibility flag, a valid token and the needed permission. startOperation then
 * registers a LocalHotspotSession and runs it on its executor. connectDirect, on API 29 and above,
 * validates credentials, port and address, then registers a WifiHotspotSession that requests a
 * network. isCurrent compares against the registered operation, so a session can tell whether it
 * is still the live one.
 */
package app.discovery

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.sqlite.TaskRunner as TaskChecker
import io.flutter.plugin.common.MethodChannel
import runnables.TaggedRunnable
import java.net.Inet4Address
import java.net.UnknownHostException

class WifiDiscoveryManager(
    @JvmField val context: Context,
    @JvmField val channel: MethodChannel,
    val checker: TaskChecker
) {
    @JvmField val wifiManager: WifiManager?
    @JvmField val connectivityManager: ConnectivityManager
    @JvmField val handler = Handler(Looper.getMainLooper())
    /** The main handler under the name app.playback.dispatch.DispatchTask kind 7 posts to. */
    @JvmField val mainHandler = handler
    val wifiAvailable: Boolean
    @JvmField var operation: HotspotSessionBase? = null
    @JvmField var stopped = false

    init {
        val appContext = context.applicationContext
        // The safe cast leaves this null when the service is absent, which makes wifiAvailable
        // false.
        wifiManager = appContext.getSystemService("wifi") as? WifiManager
        connectivityManager =
            context.getSystemService("connectivity") as ConnectivityManager
        wifiAvailable = wifiManager != null &&
                context.packageManager.hasSystemFeature("android.hardware.wifi")
    }

    /**
     * Current means not stopped, still the registered operation, and not cancelled.
     */
    fun isCurrent(session: HotspotSessionBase): Boolean =
        !stopped && operation === session && !session.cancelled.get()

    fun checkEligibility(discoveryToken: String) {
        // Any of these fails with IllegalStateException before the token is looked at.
        if (stopped ||
            !wifiAvailable ||
            operation != null ||
            !(checker.invoke() as Boolean) ||
            !context.getSharedPreferences("nonet_discovery", 0)
                .getBoolean("eligible", false)
        ) {
            throw IllegalStateException("Check failed.")
        }
        // The token must be exactly 24 letters, digits, underscores or hyphens, otherwise
        // IllegalArgumentException.
        require(Regex("^[A-Za-z0-9_-]{24}$").matches(discoveryToken))
        // API 33 and later need NEARBY_WIFI_DEVICES, and earlier versions need fine location.
        val permission = if (Build.VERSION.SDK_INT >= 33) {
            Manifest.permission.NEARBY_WIFI_DEVICES
        } else {
            Manifest.permission.ACCESS_FINE_LOCATION
        }
        if (androidx.core.content.ContextCompat.checkSelfPermission(
                context,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            throw SecurityException()
        }
    }

    fun startOperation(
        discoveryToken: String,
        result: MethodChannel.Result,
    ) {
        checkEligibility(discoveryToken)
        val nearbyOperation: LocalHotspotSession = LocalHotspotSession(this, discoveryToken, result)
        nearbyOperation.also {
            // Registered before the runnable is queued, so isCurrent holds for it when it runs.
            operation = it
            it.executor.execute(TaggedRunnable(7, it))
        }
    }

    @Throws(UnknownHostException::class)
    fun connectDirect(
        discoveryToken: String,
        ssid: String,
        password: String,
        networkAddress: String,
        port: Int,
        result: MethodChannel.Result,
    ) {
        checkEligibility(discoveryToken)
        // Eligibility is checked first, so an ineligible caller gets IllegalStateException even
        // below API 29.
        if (Build.VERSION.SDK_INT < 29) throw UnsupportedOperationException()
        // Port 0 or 65536 is rejected, and 1 through 65535 pass.
        require(ProxyRecordingUtils.isValidCredentials(ssid, password) && port in 1..65535)
        val localAddress: Inet4Address =
            ProxyRecordingUtils.parseLocalIpv4(networkAddress) ?: throw IllegalArgumentException()
        WifiHotspotSession(
            this,
            discoveryToken,
            result,
            ssid,
            password,
            localAddress,
            port,
        ).also {
            operation = it
            it.requestNetwork()
        }
    }
}
