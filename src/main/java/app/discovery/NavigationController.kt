/*
 * Runs one location and heading capture session at a time for Flutter method-channel calls, tied
 * to whichever activity is attached. handleCall opens a CaptureRequest with a RateLimiter owner
 * and a LocationHeadingTracker, stores it in navigation and posts a main-thread timeout sized from
 * the owner's remaining window. Renew, close and fence calls act only on the stored request whose
 * values map equals the call's. Each step is gated by isActive, which needs the same request,
 * unfinished, with an open window and full location access. finishSession stops the tracker and
 * cancels the timeout, then startCapture releases the capture through a PendingRequest and a
 * coroutine.
 */
package app.discovery

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.SensorManager
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.playback.dispatch.BackgroundTask
import app.plugin.core.ComponentHolder
import app.sqlite.ValueFactory
import compat.PendingRequest
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * sensorGate runs before each capture starts, and any exception it throws fails that prepare call;
 * eventSink receives an event name and the request's values map.
 */
class NavigationChannelHandler(
    val context: Context,
    private val scope: CoroutineScope,
    private val sensorGate: () -> Any?,
    @JvmField
    val fixSource: () -> Any?,
    private val eventSink: (String, Any?) -> Any?,
) {
    /**
     * Timeout tasks are posted to this main-looper handler, and removeCallbacks only cancels them
     * through this same instance.
     */
    private val handler = Handler(Looper.getMainLooper())
    @JvmField
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    @JvmField
    val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    @JvmField
    var activity: Activity? = null
    private var lifecycle: Lifecycle? = null
    private var decorView: View? = null
    @JvmField
    var navigation: CaptureRequest? = null
    /**
     * Both are registered in attach and removed in detach.
     */
    private val focusListener = FocusListener(1, this)
    private val lifecycleObserver = LifecycleForwarder(0, this)

    /**
     * Calling detach first ends any open session and unhooks the previous activity's listeners
     * before the new activity is bound.
     */
    fun attach(activity: Activity) {
        detach()
        this.activity = activity
        // An activity that is not a LifecycleOwner leaves lifecycle null, so isActivityFocused is
        // false and no session can start or stay active.
        lifecycle = (activity as? LifecycleOwner)?.lifecycle
        decorView = activity.window.decorView
        decorView?.viewTreeObserver?.addOnWindowFocusChangeListener(focusListener)
        lifecycle?.addObserver(lifecycleObserver)
    }

    fun detach() {
        retireCurrent()
        // Calling a ViewTreeObserver that is no longer alive throws, so the listener is removed
        // only from a live observer.
        decorView?.viewTreeObserver?.takeIf { it.isAlive }?.removeOnWindowFocusChangeListener(focusListener)
        lifecycle?.removeObserver(lifecycleObserver)
        activity = null
        lifecycle = null
        decorView = null
    }

    fun handleCall(call: MethodCall, values: LinkedHashMap<String, Any?>, result: MethodChannel.Result) {
        when (call.method) {
            "capturePoint", "prepareNavigation" -> {
                // Fails with IllegalStateException, leaving result unanswered here, if a session
                // is already stored or access is missing.
                check(navigation == null && hasLocationAccess())
                val owner = RateLimiter(
                    call.longArgument("sequence"),
                    call.longArgument("remainingMs"),
                    call.longArgument("deadlineMs"),
                    ValueFactory(4),
                )
                val request = CaptureRequest(values, owner)
                request.capture = LocationHeadingTracker(
                    ComponentHolder(this, DeferredCall(this, request, 0)),
                    DeferredCall(this, request, 1),
                    ValueFactory(5),
                    HexFormatter(13),
                    DeferredCall(this, request, 2),
                )
                navigation = request
                // A local point keeps the result so that finishSession with clear can answer it if
                // the session is retired.
                if (request.isLocalPoint()) request.result = result
                try {
                    sensorGate()
                    request.capture.start(!request.isLocalPoint())
                    // The tracker start can take time, so activity and the window are checked
                    // again afterwards, and any failure falls into the catch.
                    check(isActive(request))
                    check(owner.isWindowOpen())
                    owner.active = true
                    // publishFix stores a local snapshot only while request.active is false.
                    request.active = false
                    scheduleTimeout(request)
                    if (request.isLocalPoint()) {
                        publishFix(request)
                    } else {
                        result.success(buildResultMap(request, "prepared"))
                    }
                } catch (_: Exception) {
                    // For a local point, finishSession has already answered the held result with
                    // an error, so only the other kind is answered below and no result is answered
                    // twice.
                    finishSession(request, clear = true)
                    startCapture(request, null, 0)
                    if (!request.isLocalPoint()) {
                        result.error("UNAVAILABLE", "Finding navigation unavailable", null)
                    }
                }
            }

            "renewPoint", "renewNavigation" -> {
                val request = navigation?.takeIf { it.values == values }
                // Without a stored session, renewPoint answers as completed, while renewNavigation
                // fails the check below as foreign.
                if (call.method == "renewPoint" && navigation == null) {
                    result.success(values + mapOf("version" to 1, "renewed" to true, "completed" to true, "sequence" to call.longArgument("sequence")))
                    return
                }
                check(request != null) { "Foreign navigation" }
                // A local point that already holds its snapshot answers as completed without
                // taking a new window.
                if (request.isLocalPoint() && request.arguments != null) {
                    result.success(values + mapOf("version" to 1, "renewed" to true, "completed" to true, "sequence" to call.longArgument("sequence")))
                    return
                }
                // tryAcquire must accept the new sequence and window; if it does not, the check
                // throws and the timeout is left as it was.
                check(
                    isActive(request) && request.owner.tryAcquire(
                        call.longArgument("sequence"),
                        call.longArgument("remainingMs"),
                        call.longArgument("deadlineMs"),
                    )
                )
                // The timeout is posted again from the new remaining window.
                scheduleTimeout(request)
                publishFix(request)
                result.success(buildResultMap(request, "renewed"))
            }

            "closePoint", "closeNavigation" -> {
                val request = navigation
                // Closing when no session is stored still reports success.
                if (request == null) {
                    result.success(values + mapOf("version" to 1, "closed" to true))
                    return
                }
                check(request.values == values)
                // attempt must be present as an Int and is handed to PendingRequest.start.
                val attempt = call.argument<Int>("attempt") ?: error("Missing close attempt")
                finishSession(request, clear = true)
                // result goes on to the release coroutine, so this branch does not answer it
                // itself.
                startCapture(request, result, attempt)
            }

            "fencePoint", "fenceNavigation" -> {
                // A fence with no matching session still answers retired.
                val request = navigation?.takeIf { it.values == values }
                if (request != null) {
                    finishSession(request, clear = true)
                    startCapture(request, null, 0)
                }
                result.success(values + mapOf("version" to 1, "retired" to true))
            }

            else -> error("Unknown navigation method")
        }
    }

    /**
     * The PendingRequest is built once per request and cached in callback, so later calls reuse
     * it. Each call starts it with attempt and launches ReleaseNavigationCoroutine with the
     * returned handle and the optional result.
     */
    fun startCapture(request: CaptureRequest, result: MethodChannel.Result?, attempt: Int) {
        (request.callback ?: PendingRequest(
            StopCaptureContinuation(request, this, null) as suspend () -> Any?,
            scope,
        ).also { request.callback = it }).start(attempt).also { handle ->
            scope.launch { ReleaseNavigationCoroutine(handle, result, this@NavigationChannelHandler, request).run() }
        }
    }

    fun finishSession(request: CaptureRequest, clear: Boolean) {
        // Setting finished makes isActive false for this request from now on.
        request.finished = true
        request.owner.lockOut()
        request.capture.apply {
            stopped = true
            lastFix = null
            headingOffset = null
        }
        // Cancels the pending timeout so it cannot fire after the session ends.
        request.permit?.let(handler::removeCallbacks)
        request.permit = null
        if (clear) {
            request.arguments = null
            // result is cleared before error is called, so it is answered once.
            val result = request.result
            request.result = null
            result?.error("UNAVAILABLE", "Local point capture retired", null)
        }
    }

    fun endNavigation(request: CaptureRequest) {
        // Returns at once when the request is already finished, so a request that finishSession
        // retired on another path emits no end event here, and eventSink errors are swallowed.
        if (request.finished) return
        finishSession(request, clear = true)
        finishSession(request, clear = true)
        startCapture(request, null, 0)
        try {
            eventSink(if (request.isLocalPoint()) "pointEnded" else "navigationEnded", request.values)
        } catch (_: Exception) {
        }
    }

    fun publishFix(request: CaptureRequest) {
        // An inactive request is ended, not published.
        if (!isActive(request)) return endNavigation(request)
        try {
            if (request.isLocalPoint()) {
                // A local point is captured once: keep the first snapshot that carries a fix.
                if (!request.active && request.arguments == null) {
                    val fix = request.capture.snapshot()
                    // Only a snapshot that has a "fix" key is stored. Without one, arguments stays
                    // null and a later publishFix tries again.
                    if (fix.containsKey("fix")) {
                        request.arguments = fix
                        request.capture.apply {
                            stopped = true
                            lastFix = null
                            headingOffset = null
                        }
                        startCapture(request, null, 0)
                    }
                }
            } else {
                // With Map plus, the snapshot's entries replace any observed-map entries that have
                // the same keys.
                eventSink("navigationFix", buildResultMap(request, "observed") + request.capture.snapshot())
            }
        } catch (_: Exception) {
            // Any failure while snapshotting or emitting ends the session.
            endNavigation(request)
        }
    }

    fun scheduleTimeout(request: CaptureRequest) {
        // Only one timeout is pending at a time, because the previous task is removed first.
        request.permit?.let(handler::removeCallbacks)
        val delay = request.owner.remainingMillis()
        // A window with no time left ends the session at once. For example, 1500 remaining posts
        // the task 1500 ms later on the main thread.
        if (delay == 0L) return endNavigation(request)
        val task = BackgroundTask(13, this, request).also { request.permit = it }
        handler.postDelayed(task, delay)
    }

    fun isActive(request: CaptureRequest): Boolean =
        navigation === request && !request.finished && request.owner.isWindowOpen() && hasLocationAccess()

    fun isActivityFocused(): Boolean {
        val activity = activity ?: return false
        return !activity.isFinishing && !activity.isDestroyed && activity.hasWindowFocus() &&
            lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true
    }

    /**
     * All five conditions must hold, and the stored "eligible" flag defaults to false. Any
     * exception, such as a missing service or preference, yields false.
     */
    fun hasLocationAccess(): Boolean = try {
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) &&
            isActivityFocused() &&
            context.getSharedPreferences("nonet_discovery", Context.MODE_PRIVATE).getBoolean("eligible", false) &&
            (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    } catch (_: Exception) {
        false
    }

    fun MethodCall.longArgument(name: String): Long {
        // A missing argument reads as null and fails the require with IllegalArgumentException. An
        // Int 5 becomes 5L.
        val value = argument<Any>(name)
        require(value is Int || value is Long)
        return (value as Number).toLong()
    }

    fun retireCurrent() {
        // Only an unfinished session is ended, so calling this twice is harmless.
        navigation?.takeIf { !it.finished }?.let(::endNavigation)
    }

    /** The request in progress, as the finding plugin reads it. */
    val current: CaptureRequest? get() = navigation

    /** The finding plugin's entry: its identity maps are the values the request is matched by. */
    @Suppress("UNCHECKED_CAST")
    fun handle(call: MethodCall, values: LinkedHashMap<String, Any>, result: MethodChannel.Result) =
        handleCall(call, values as LinkedHashMap<String, Any?>, result)

    fun isAvailable(): Boolean = hasLocationAccess()

    fun reset() = retireCurrent()

    fun attachActivity(activity: Activity) = attach(activity)

    fun detachActivity() = detach()

    /** The names the focus listener and the timeout task call. */
    fun isForegroundActive(): Boolean = isActivityFocused()

    fun endCurrent() = retireCurrent()

    fun isSessionActive(request: CaptureRequest): Boolean = isActive(request)

    fun continueSession(request: CaptureRequest) = scheduleTimeout(request)

    fun endSession(request: CaptureRequest) = endNavigation(request)

    companion object {
        // Later entries override equal keys in values. For example, values {"id": 7} with status
        // "renewed" gives {"id": 7, "version": 1, "renewed": true, "sequence": lastSeq}.
        fun buildResultMap(request: CaptureRequest, status: String): Map<String, Any?> =
            request.values + mapOf("version" to 1, status to true, "sequence" to request.owner.lastSeq)
    }
}
