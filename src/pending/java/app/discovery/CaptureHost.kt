/*
 * Serves a Flutter method channel that runs one location capture at a time: either a streamed
 * navigation or a single local point. handleMethodCall builds a PendingRequest with a RateLimiter
 * and a LocationTracker and stores it in activeSession. Every later step rechecks isActive, which
 * ties the request to foreground state, eligibility, permission and GPS. Navigation fixes flow out
 * through reportFix to eventSink, while a local point keeps its first fix in request.overrides.
 * Every ending path runs discardCapture and then awaitClose, and attach must run first because
 * availability needs a focused, resumed activity.
 */
package app.discovery

import adapter.DispatchTask
import adapter.LocationSource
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
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import session.SessionConfig
import timing.TimeSource

class NavigationController(
    val context: Context,
    val scope: CoroutineScope,
    val primaryCallback: ServiceStateChecker,
    val fallbackCallback: ServiceStateChecker,
    val eventSink: ChannelInvoker,
) {
    /**
     * Names matched against call.method; each point/navigation pair shares one branch in
     * handleMethodCall.
     */
    private object Method {
        const val prepareNavigation = "prepareNavigation"
        const val capturePoint = "capturePoint"
        const val renewNavigation = "renewNavigation"
        const val renewPoint = "renewPoint"
        const val fenceNavigation = "fenceNavigation"
        const val fencePoint = "fencePoint"
        const val closeNavigation = "closeNavigation"
        const val closePoint = "closePoint"
    }

    /**
     * The first three are eventSink event names; the last three are flag keys that buildEvent sets
     * to true in a reply map.
     */
    private object Event {
        const val NAVIGATION_FIX = "navigationFix"
        const val NAVIGATION_ENDED = "navigationEnded"
        const val POINT_ENDED = "pointEnded"
        const val NAVIGATION_PREPARED = "prepared"
        const val NAVIGATION_OBSERVED = "observed"
        const val NAVIGATION_RENEWED = "renewed"
    }

    /**
     * Set by attach and cleared by detach; isForegroundActive reads them, so with nothing attached
     * no capture can start or stay active.
     */
    var activity: Activity? = null
    var lifecycle: Lifecycle? = null
    var decorView: View? = null
    var activeSession: PendingRequest? = null

    /**
     * Timeouts are posted through this handler, so they run on the main thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val sensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    val windowFocusListener = FocusListener(1, this)
    val lifecycleObserver = LifecycleWatcher(0, this)

    /**
     * detach runs first, so a repeated attach ends any current session and unregisters the
     * listener and observer from the previous activity. A lifecycle is found only when the
     * activity is a LifecycleOwner; without one, isForegroundActive returns false.
     */
    fun attach(activity: Activity) {
        detach()
        this.activity = activity
        this.lifecycle = (activity as? LifecycleOwner)?.lifecycle
        this.decorView = activity.window.decorView.also {
            it?.viewTreeObserver?.addOnWindowFocusChangeListener(windowFocusListener)
        }
        lifecycle?.addObserver(lifecycleObserver)
    }

    /**
     * The focus listener is removed only while the ViewTreeObserver is alive, because calling a
     * dead observer throws IllegalStateException.
     */
    fun detach() {
        endCurrent()
        decorView?.viewTreeObserver
            ?.takeIf { it.isAlive }
            ?.removeOnWindowFocusChangeListener(windowFocusListener)
        lifecycle?.removeObserver(lifecycleObserver)
        activity = null
        lifecycle = null
        decorView = null
    }

    /**
     * The request's SessionConfig is created once and reused, so repeated closes share it. Each
     * call launches an AwareReleaseContinuation for the given attempt and optional result;
     * internal paths pass a null result and attempt 0.
     */
    fun awaitClose(request: PendingRequest, result: MethodChannel.Result?, attempt: Int) {
        val sessionConfig = request.sessionConfig
            ?: SessionConfig(scope, CloseCaptureContinuation(request, this)).also {
                request.sessionConfig = it
            }
        val check = sessionConfig.withAttempt(attempt)
        scope.launch(block = AwareReleaseContinuation(check, result, this, request))
    }

    /**
     * After the first call, discardCapture has set cancelled, so any later call returns here.
     * Failures while sending the end event are swallowed, so ending never throws back to its
     * caller.
     */
    fun endNavigation(request: PendingRequest) {
        if (request.cancelled) return
        discardCapture(request, stopCapture = true)
        discardCapture(request, stopCapture = true)
        awaitClose(request, null, 0)
        try {
            eventSink.invoke(
                if (request.isLocalPointPurpose()) Event.POINT_ENDED else Event.NAVIGATION_ENDED,
                request.arguments,
            )
        } catch (_: Exception) {
        }
    }

    /**
     * Marks the request cancelled, cancels the limiter, detaches the listeners and removes any
     * pending timeout. With stopCapture true, it also drops overrides and fails a held point
     * result. That result is taken out before the call, so it is answered at most once.
     */
    fun discardCapture(request: PendingRequest, stopCapture: Boolean) {
        request.cancelled = true
        request.options.cancel()
        val captureSession = request.requireCaptureSession()
        captureSession.stopped = true
        captureSession.locationListener = null
        captureSession.sensorListener = null
        request.configState?.let(mainHandler::removeCallbacks)
        request.configState = null
        if (!stopCapture) return
        request.overrides = null
        request.result.also { request.result = null }
            ?.error("UNAVAILABLE", "Local point capture retired", null)
    }

    fun handleMethodCall(call: MethodCall, map: LinkedHashMap<String, Any?>, result: MethodChannel.Result) {
        when (call.method) {
            Method.capturePoint,
            Method.prepareNavigation -> {
                // Only one session may exist, and location must be available before anything is
                // built; either failure throws before the try below.
                check(activeSession == null)
                check(isLocationAvailable())
                val options = RateLimiter(
                    call.argumentAsLong("sequence"),
                    call.argumentAsLong("remainingMs"),
                    call.argumentAsLong("deadlineMs"),
                    TimeSource(5),
                )
                // The three SessionCallbacks are bound to this request and differ only by the
                // index 0, 1 or 2.
                val pendingRequest = PendingRequest(map, options).also {
                    it.captureSession = LocationTracker(
                        LocationSource(this, SessionCallback(this, it, 0)),
                        SessionCallback(this, it, 1),
                        TimeSource(6),
                        A5.s(14),
                        SessionCallback(this, it, 2),
                    )
                }
                activeSession = pendingRequest
                // A point keeps the channel result to answer later; a navigation answers it below.
                if (pendingRequest.isLocalPointPurpose()) {
                    pendingRequest.result = result
                }
                // After verify and start (start gets true for a navigation), the request must
                // still be active with the limiter waiting. Only then is it marked started, the
                // timeout armed, and the first fix taken or the prepared reply sent.
                try {
                    primaryCallback.verify()
                    pendingRequest.requireCaptureSession().start(!pendingRequest.isLocalPointPurpose())
                    check(isActive(pendingRequest) && options.isWaiting())
                    options.started = true
                    pendingRequest.active = false
                    scheduleTimeout(pendingRequest)
                    if (pendingRequest.isLocalPointPurpose()) {
                        reportFix(pendingRequest)
                    } else {
                        result.success(buildEvent(pendingRequest, Event.NAVIGATION_PREPARED))
                    }
                } catch (_: Exception) {
                    discardCapture(pendingRequest, stopCapture = true)
                    awaitClose(pendingRequest, null, 0)
                    if (!pendingRequest.isLocalPointPurpose()) {
                        result.error("UNAVAILABLE", "Finding navigation unavailable", null)
                    }
                }
            }

            Method.renewPoint,
            Method.renewNavigation -> {
                // renewPoint with no session replies completed, while renewNavigation without a
                // session falls through to error("Foreign navigation").
                if (call.method == Method.renewPoint && activeSession == null) {
                    result.success(
                        map + mapOf(
                            "version" to VERSION,
                            Event.NAVIGATION_RENEWED to true,
                            "completed" to true,
                            "sequence" to call.argumentAsLong("sequence"),
                        )
                    )
                    return
                }
                val matchingRequest = activeSession?.takeIf { it.arguments == map } ?: error("Foreign navigation")
                // A point that already holds its fix replies completed without touching the
                // limiter.
                if (matchingRequest.isLocalPointPurpose() && matchingRequest.overrides != null) {
                    result.success(
                        map + mapOf(
                            "version" to VERSION,
                            Event.NAVIGATION_RENEWED to true,
                            "completed" to true,
                            "sequence" to call.argumentAsLong("sequence"),
                        )
                    )
                    return
                }
                // tryAcquire takes the new sequence, remaining time and deadline; a refusal throws
                // IllegalStateException to the channel caller.
                check(
                    isActive(matchingRequest) &&
                        matchingRequest.options.tryAcquire(
                            call.argumentAsLong("sequence"),
                            call.argumentAsLong("remainingMs"),
                            call.argumentAsLong("deadlineMs"),
                        )
                )
                // The timeout is rearmed from the new remaining wait before the fix is reported.
                scheduleTimeout(matchingRequest)
                reportFix(matchingRequest)
                result.success(buildEvent(matchingRequest, Event.NAVIGATION_RENEWED))
            }

            Method.closePoint,
            Method.closeNavigation -> {
                // Closing with no session still succeeds, so repeated closes are harmless.
                val endedSession = activeSession
                if (endedSession == null) {
                    result.success(map + mapOf("version" to VERSION, "closed" to true))
                    return
                }
                // The reply is left to the continuation launched by awaitClose, so this branch
                // never answers result itself.
                check(endedSession.arguments == map)
                val attempt = call.argument<Int>("attempt") ?: error("Missing close attempt")
                discardCapture(endedSession, stopCapture = true)
                awaitClose(endedSession, result, attempt)
            }

            Method.fencePoint,
            Method.fenceNavigation -> {
                // Only a session with matching arguments is torn down; the reply is retired either
                // way.
                activeSession?.takeIf { it.arguments == map }?.let {
                    discardCapture(it, stopCapture = true)
                    awaitClose(it, null, 0)
                }
                result.success(map + mapOf("version" to VERSION, "retired" to true))
            }

            else -> error("Unknown navigation method")
        }
    }

    /**
     * Uses identity (===), so another request with equal arguments does not count.
     */
    fun isActive(request: PendingRequest): Boolean =
        activeSession === request &&
            !request.cancelled &&
            request.options.isWaiting() &&
            isLocationAvailable()

    fun reportFix(request: PendingRequest) {
        if (!isActive(request)) {
            endNavigation(request)
            return
        }
        try {
            if (request.isLocalPointPurpose()) {
                // A local point keeps the first fix and stops capturing.
                if (!request.active && request.overrides == null) {
                    // Acts only when currentFix contains a "fix" key. It stops the tracker the way
                    // discardCapture does but leaves cancelled false, so renewPoint can later
                    // reply completed.
                    request.requireCaptureSession().currentFix().takeIf { "fix" in it }?.let {
                        request.overrides = it
                        val captureSession = request.requireCaptureSession()
                        captureSession.stopped = true
                        captureSession.locationListener = null
                        captureSession.sensorListener = null
                        awaitClose(request, null, 0)
                    }
                }
                return
            }
            // The payload is the arguments plus version, observed and sequence, merged with
            // currentFix; on a key clash the currentFix value wins.
            eventSink.invoke(
                Event.NAVIGATION_FIX,
                buildEvent(request, Event.NAVIGATION_OBSERVED) + request.requireCaptureSession().currentFix(),
            )
        } catch (_: Exception) {
            endNavigation(request)
        }
    }

    // Needs GPS hardware, a focused resumed activity, eligibility and a location permission.
    fun isLocationAvailable(): Boolean {
        // Any exception counts as unavailable. Either the fine or the coarse location permission
        // is enough.
        try {
            if (
                !context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) ||
                !isForegroundActive() ||
                !context.getSharedPreferences(STORE, Context.MODE_PRIVATE)
                    .getBoolean("eligible", false) ||
                DeviceState.isRestricted(context) ||
                DeviceState.isBlocked(context) ||
                (
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                    ) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                        ) != PackageManager.PERMISSION_GRANTED
                    )
            ) return false

            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (_: Exception) {
            return false
        }
    }

    /**
     * The earlier timeout is removed first, so at most one is pending. A remaining wait of 0 ends
     * the navigation at once; a wait of 1500 posts the task after 1500 ms.
     */
    fun scheduleTimeout(request: PendingRequest) {
        request.configState?.let(mainHandler::removeCallbacks)
        val remaining = request.options.remainingWait()
        if (remaining == 0L) {
            endNavigation(request)
            return
        }
        request.configState = DispatchTask(16, this, request).also { f ->
            mainHandler.postDelayed(f, remaining)
        }
    }

    /**
     * Cancelled requests are skipped so a session is not ended twice.
     */
    fun endCurrent() {
        activeSession?.takeIf { !it.cancelled }?.let(::endNavigation)
    }

    /**
     * Requires the activity not finishing or destroyed, holding window focus, and with a lifecycle
     * at least RESUMED.
     */
    fun isForegroundActive(): Boolean {
        val activity = activity ?: return false
        if (activity.isFinishing || activity.isDestroyed || !activity.hasWindowFocus()) return false
        return lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true
    }

    companion object {
        private const val VERSION = 1
        private const val STORE = "nonet_discovery"

        /**
         * Added keys override same-named keys from the arguments; sequence is the limiter's
         * lastSequence.
         */
        fun buildEvent(request: PendingRequest, state: String): Map<String, Any?> =
            request.arguments + mapOf(
                "version" to VERSION,
                state to true,
                "sequence" to request.options.lastSequence,
            )

        /**
         * Accepts Int or Long; a missing key or any other type, such as Double, throws
         * IllegalArgumentException.
         */
        fun MethodCall.argumentAsLong(key: String): Long =
            when (val value = argument<Any>(key)) {
                is Int, is Long -> (value as Number).toLong()
                else -> throw IllegalArgumentException("Failed requirement.")
            }
    }
}
