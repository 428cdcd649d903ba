/*
 * Serves the Flutter method calls that prepare, renew, start, fence and close a UWB ranging
 * session, with at most one session held in activeSession and the shared arming, revision and
 * lease state held in uwbState. prepareUwb builds a PeerSession with its rate limiter and
 * participant, takes the lease, runs starter and posts a main-thread timeout; renewUwb and
 * startUwb then act only on that same session while isSessionActive holds. Ending goes through
 * teardownSession, which stops the participant, timeout and ranging at once, and then
 * scheduleClose, which hands the release to a coroutine through a per-session CoroutineSlot. The
 * attached Activity's window focus and lifecycle feed isActivityResumed, and detaching or
 * disarming ends a session that no longer qualifies.
 */
package app.discovery

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.ble.dispatch.SecureStorageWorker
import app.playback.dispatch.BackgroundTask
import app.sqlite.TaskRunner
import app.sqlite.ValueFactory
import concurrency.CoroutineSlot
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import androidx.core.content.ContextCompat
import com.google.android.gms.common.GoogleApiAvailabilityLight
import java.security.SecureRandom
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * gate is called with a PeerRecord and its result is cast to Boolean; every method call, every new
 * session and every activity check requires it to be true. starter is invoked once per new
 * session, and eventSink receives the "uwbEnded" event.
 */
class UwbMethodHandler(
    val context: Context,
    val scope: CoroutineScope,
    val gate: HostCallbackAdapter,
    val radio: SecureStorageWorker,
    val starter: ServiceStateChecker,
    val stopper: ServiceStateChecker,
    @JvmField val eventSink: ChannelInvoker
) {

    /**
     * activity, lifecycle and decorView are set together by attachActivity and cleared together by
     * detachActivity.
     */
    var activity: Activity? = null
    var lifecycle: Lifecycle? = null
    var decorView: View? = null

    /**
     * isSessionActive compares against this by identity, so a session object that is no longer
     * held here always counts as inactive.
     */
    @JvmField var activeSession: PeerSession? = null

    /**
     * Timeout tasks are posted here and later removed with the same task instance, so
     * session.timeout must keep the exact Runnable that was posted.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField val retryRunner = DispatchExecutor(1, this)

    /**
     * Shared across sessions: the armed flag, the ownerId revision every call must match, the
     * current lease and the releasedUntil hold times.
     */
    val uwbState = RangingLeaseTracker(ValueFactory(15))

    /**
     * The same listener instances must be kept, because removal in detachActivity only works with
     * the objects that were added.
     */
    val focusListener = FocusListener(2, this)
    val lifecycleObserver = LifecycleForwarder(1, this)


    /**
     * Detaching first keeps the listeners from being registered twice when a second Activity
     * attaches without the first one detaching.
     */
    fun attachActivity(activity: Activity) {
        detachActivity()
        this.activity = activity

        // An Activity that is not a LifecycleOwner leaves lifecycle null, and isActivityResumed
        // then always returns false.
        lifecycle = (activity as? LifecycleOwner)?.lifecycle

        decorView = activity.window.decorView
        decorView?.viewTreeObserver?.addOnWindowFocusChangeListener(focusListener)
        lifecycle?.addObserver(lifecycleObserver)
    }
    /**
     * Does nothing without a session; ends the session only when isSessionActive now rejects it.
     */
    fun endStaleSession() {
        val session = activeSession ?: return

        if (!isSessionActive(session)) {
            endSession(session)
        }
    }
    /**
     * Tears the session down synchronously, then submits arrivalSequence to the session's one
     * CoroutineSlot, creating it on the first close so every later close reuses the same slot.
     * endSession passes 0 and closeUwb passes the caller's attempt.
     */
    fun scheduleClose(
        session: PeerSession,
        result: MethodChannel.Result?,
        arrivalSequence: Int?
    ): Deferred<*> {
        teardownSession(session)

        val started = session.closer
            ?: CoroutineSlot(ReleaseSessionCoroutine(session, this), scope).also { session.closer = it }

        val handle = started.submit(arrivalSequence)

        // The release coroutine gets the handle and the optional result, so a closeUwb reply comes
        // from that coroutine and not from this method.
        scope.launch(block = UwbReleaseCoroutine(handle, result, this@UwbMethodHandler, session))
        return handle
    }
    /**
     * endSession reaches this twice, directly and again through scheduleClose, so each step here
     * must tolerate running on an already torn-down session.
     */
    fun teardownSession(session: PeerSession) {
        val record = session.record

        uwbState.markReleased(record)
        session.closed = true
        session.getParticipant().close()

        // Cancels any pending re-check so a closed session is not checked again.
        session.timeout?.let(mainHandler::removeCallbacks)
        session.timeout = null

        // Only non-seeker records have radio ranging to cancel; a failure there is ignored so the
        // remaining teardown state stays set.
        if (record.isSeeker().not()) {
            try {
                radio.cancelRanging(record)
            } catch (_: Exception) {
            }
        }
    }
    /**
     * The closed flag makes this run once per session; later calls, including from the timeout or
     * setAvailable, do nothing.
     */
    fun endSession(session: PeerSession) {
        if (session.closed.not()) {
            teardownSession(session)

            scheduleClose(session, null, 0)

            try {
                // The event carries the record's values; a failing sink is ignored because the
                // session is already closed by this point.
                eventSink("uwbEnded", session.record.values.toMap())
            } catch (_: Exception) {
            }
        }
    }
    /**
     * Removing a listener from a ViewTreeObserver that is no longer alive throws, hence the
     * isAlive check.
     */
    fun detachActivity() {
        val observer = decorView?.viewTreeObserver

        if (observer?.isAlive == true) {
            observer.removeOnWindowFocusChangeListener(focusListener)
        }

        lifecycle?.removeObserver(lifecycleObserver)
        activity = null
        lifecycle = null
        decorView = null
        // Runs after the fields are cleared, so isActivityResumed is false: a seeker session ends
        // here, while a non-seeker one survives only while its available flag is not false.
        endStaleSession()
    }
    /**
     * Replaces any pending re-check and posts a new one after at most 10000 ms. With 25000 ms left
     * the task runs after 10000 ms; with 4000 ms left it runs after 4000 ms.
     */
    fun scheduleTimeout(session: PeerSession) {
        session.timeout?.let(mainHandler::removeCallbacks)

        val remaining = session.limiter.remainingMillis()

        // A zero budget ends the session at once instead of posting a task.
        if (remaining == 0L) {
            return endSession(session)
        }

        val task = BackgroundTask(15, this, session).also {
            session.timeout = it
        }

        mainHandler.postDelayed(task, min(10000L, remaining))
    }
    /**
     * Failed checks throw IllegalStateException or IllegalArgumentException out of this method
     * instead of replying through result. requestedAt is read before any work, so replies report
     * the clock at the time of the request.
     */
    fun handleMethodCall(call: MethodCall, peerRecord: PeerRecord, result: MethodChannel.Result) {
        val peerValues = peerRecord.values

        check(gate.invoke(peerRecord) as Boolean)

        val requestedAt = SystemClock.elapsedRealtime()

        when (call.method) {
            "prepareUwb" -> {
                // A non-map argument payload throws ClassCastException here.
                val args = call.arguments as Map<*, *>

                // The caller's revision must equal the current ownerId, so a call made before
                // setAvailable last toggled arming is rejected.
                check(peerRecord.getOptionRevision() == uwbState.ownerId)

                val peerAddress: ByteArray?
                val sessionKey: ByteArray?
                val frameSize: NetworkRole?
                val preciseBody: String?

                if (peerRecord.isSeeker()) {
                    // A seeker must not send the responder's parameters; its session key is
                    // generated below instead.
                    listOf("peerAddress", "sessionKey", "channel", "preamble").forEach { key ->
                        require(args.containsKey(key).not())
                    }
                    peerAddress = null
                    sessionKey = null
                    frameSize = null
                    preciseBody = null
                } else {
                    // Addresses are 2 or 8 bytes and keys exactly 16; the helpers return copies of
                    // the caller's arrays.
                    peerAddress = call.requireByteArrayArgument("peerAddress", setOf(2, 8))
                    sessionKey = call.requireByteArrayArgument("sessionKey", setOf(16))

                    val channel = call.requireLongArgument("channel")
                    val preamble = call.requireLongArgument("preamble")

                    // Both values must be positive and no larger than Int.MAX_VALUE, so the toInt
                    // conversions below keep the exact value.
                    require(channel in 1..0x7fff_ffffL)
                    require(preamble in 1..0x7fff_ffffL)

                    frameSize = NetworkRole(channel.toInt(), preamble.toInt())

                    // A missing preciseBody becomes empty and fails the blank check; the limit is
                    // 256 characters.
                    preciseBody = call.argument<String>("preciseBody").orEmpty()

                    require(preciseBody.isNotBlank() && preciseBody.length <= 256)
                }

                val existing = activeSession

                val session: PeerSession

                if (existing == null) {
                    // A new session needs arming, UWB support and the gate; a seeker also needs a
                    // resumed, focused Activity and a responder a ready radio session.
                    check(
                        uwbState.armed &&
                                isUwbSupported() &&
                                gate.invoke(peerRecord) as Boolean &&
                                if (peerRecord.isSeeker()) {
                                    isActivityResumed()
                                } else {
                                    radio.isSessionReady(peerRecord)
                                }
                    )
                    // The deadline feeds both the rate limiter and the lease, and is checked
                    // against the UWB clock further down.
                    val allocation = call.requireLongArgument("deadlineMs")

                    val sequence = call.requireLongArgument("sequence")
                    val remaining = call.requireLongArgument("remainingMs")

                    // A seeker has no sessionKey argument, so it gets 16 random bytes from
                    // SecureRandom.
                    session = PeerSession(
                        peerRecord, RateLimiter(sequence, remaining, allocation, ValueFactory(14)),
                        sessionKey ?: ByteArray(16).apply { SecureRandom().nextBytes(this) },
                        peerAddress,
                        frameSize,
                        preciseBody
                    )

                    val connection = SecureStorageWorker(
                        NoNetTaskRunner(this, session, peerRecord, 4),
                        retryRunner)

                    // The participant is set before starter runs, so endSession after a starter
                    // failure can close it through getParticipant.
                    session.participant = AudioMonitorController(
                        scope,
                        UwbSessionPreparer(
                            connection,
                            RequestTask(this, session, 2),
                            TaskRunner(5,this),
                            peerRecord.isSeeker(),
                            frameSize),
                        session.limiter,
                        RequestTask(this, session, 3),
                        ActionTask(connection, this, session, peerRecord, 0),
                        AwaitExecutorJob(this),
                        SessionSetupJob(peerRecord, this, session))

                    // Rechecked after the participant is built: arming and the revision must still
                    // hold and no other lease may exist.
                    check(uwbState.armed && peerRecord.getOptionRevision() == uwbState.ownerId && uwbState.lease == null)

                    val now = uwbState.readClock() ?: error("UWB clock unavailable")

                    // The deadline must lie in the future and at most 20000 ms ahead: with now
                    // 1000, 21000 is accepted, 21001 and 1000 are rejected.
                    require(allocation > now && allocation - now <= 20000L)

                    // Forget release records whose hold time has already passed.
                    uwbState.releasedUntil.entries.removeIf { release -> release.value <= now }

                    // A token still inside its release hold is refused, and the pruned map must
                    // hold fewer than 1000 entries.
                    check(
                        peerRecord.getToken() !in uwbState.releasedUntil &&
                                uwbState.releasedUntil.size < 1000
                    )

                    // The lease is taken before the session becomes active and before starter
                    // runs.
                    uwbState.lease = LeaseHolder(peerRecord, allocation)

                    activeSession = session

                    // A starter failure ends the session, which tears it down, schedules the close
                    // and emits "uwbEnded", and the exception is then rethrown; started becomes
                    // true only after success.
                    try {
                        starter.invoke()
                        session.started = true
                    } catch (throwable: Exception) {
                        endSession(session)
                        throw throwable
                    }
                    scheduleTimeout(session)
                } else {
                    session = existing

                    // A repeated prepare reuses the session only with the same record values, a
                    // still active session and the same sequence the limiter last accepted.
                    check(
                        session.record.hasSameValues(peerRecord) &&
                                isSessionActive(session) &&
                                session.limiter.lastSeq == call.requireLongArgument("sequence")
                    )
                    // A responder's repeat must send byte-identical address and key and the same
                    // channel, preamble and body as the first prepare.
                    if (peerRecord.isSeeker().not()) {
                        check(
                            peerAddress.contentEquals(session.peerAddress) &&
                                    sessionKey.contentEquals(session.sessionKey)
                        )
                        check(
                            frameSize == session.frameSize && preciseBody == session.preciseBody
                        )
                    }
                }

                // This coroutine, not this method, answers result for prepareUwb.
                scope.launch(
                    block = PrepareUwbSession(
                        session.getParticipant().getFlow(),
                        session,
                        this@UwbMethodHandler,
                        frameSize,
                        requestedAt,
                        result,
                        peerRecord
                    )
                )
            }

            "renewUwb" -> {
                val session = activeSession?.takeIf {
                    it.record.hasSameValues(peerRecord)
                } ?: error("Foreign UWB participant")

                check(peerRecord.getOptionRevision() == uwbState.ownerId)

                // Renewal needs a connected session that still passes every isSessionActive
                // condition.
                check(session.connected && isSessionActive(session))

                val participant = session.getParticipant()
                val sequence = call.requireLongArgument("sequence")
                val remaining = call.requireLongArgument("remainingMs")
                val deadline = call.requireLongArgument("deadlineMs")

                // The participant's sink must accept the new sequence, remaining budget and
                // deadline, otherwise the call fails.
                check(participant.isReady() && participant.sink.tryAcquire(sequence, remaining, deadline))

                val allocation = call.requireLongArgument("deadlineMs")
                check(uwbState.shouldHold(peerRecord))

                val now = uwbState.readClock() ?: error("UWB clock unavailable")

                // The renewed deadline obeys the same 20000 ms window as in prepareUwb.
                require(allocation > now && allocation - now <= 20000L)

                // Extends the lease, and the timeout is then rearmed from the limiter's current
                // remaining budget.
                uwbState.lease!!.expiry = allocation

                scheduleTimeout(session)

                // Renewal replies at once with the status map plus the clock reading taken when
                // the call arrived.
                result.success(
                    session.buildStatusMap("renewed") + mapOf("clockAtRequestMs" to requestedAt)
                )
            }

            "startUwb" -> {
                val session = activeSession?.takeIf {
                    it.record.hasSameValues(peerRecord)
                } ?: error("Foreign UWB participant")

                check(peerRecord.getOptionRevision() == uwbState.ownerId)
                check(session.connected && isSessionActive(session))

                val args = call.arguments as Map<*, *>

                // The key fixed at prepare is always used, so start never accepts one.
                require(args.containsKey("sessionKey").not())

                // A seeker learns the peer address at start; a responder must not send one and
                // uses the address given at prepare.
                val peer =
                    if (peerRecord.isSeeker()) {
                        call.requireByteArrayArgument("peerAddress", setOf(2, 8))
                    } else {
                        val args = call.arguments as Map<*, *>

                        require(args.containsKey("peerAddress").not())

                        checkNotNull(session.peerAddress)
                    }

                val participant = session.getParticipant()
                val key = session.sessionKey

                check(participant.isReady())
                require(peer.size == 2 || peer.size == 8)
                require(key.size == 16)

                val flow = participant.sharedFlow

                // The first start copies peer and key into the participant and starts the
                // handshake eagerly; a later start must send the same bytes and shares the same
                // Deferred.
                if (flow != null) {
                    check(
                        peer.contentEquals(participant.header) &&
                                key.contentEquals(participant.payload)
                    )
                } else {
                    participant.header = peer.copyOf()
                    participant.payload = key.copyOf()
                    participant.sharedFlow =
                        participant.scope.async(block = HandshakeCoroutine(participant, 1))
                            .apply { start() }
                }

                scope.launch(
                    block = StartUwbCoroutine(
                        participant.sharedFlow!!,
                        this@UwbMethodHandler,
                        session,
                        result,
                        requestedAt
                    )
                )
            }

            "fenceUwb" -> {
                // Closes a matching session without a reply channel, and replies "retired" whether
                // or not a session matched.
                activeSession?.takeIf {
                    it.record.hasSameValues(peerRecord)
                }?.let { scheduleClose(it, null, 0) }

                result.success(
                    peerValues.toMap() + mapOf("version" to 1, "retired" to true)
                )
            }

            "closeUwb" -> {
                val session = activeSession

                // Without a session the close counts as done and is answered at once.
                if (session == null) {
                    return result.success(
                        peerValues.toMap() + mapOf("version" to 1, "closed" to true)
                    )
                }
                check(session.record.hasSameValues(peerRecord))

                val attempt = call.argument<Int>("attempt") ?: error("Missing UWB close attempt")

                // The reply comes from the release coroutine that scheduleClose launches.
                scheduleClose(session, result, attempt)
            }

            else -> error("Unknown UWB method")
        }
    }
    /**
     * Returns true only for the held, unclosed session whose lease, limiter window, gate and
     * platform support all still hold; any exception counts as inactive.
     */
    fun isSessionActive(session: PeerSession): Boolean {
        if (activeSession !== session) {
            return false
        }

        val record = session.record

        if (session.closed) {
            return false
        }

        try {
            return uwbState.shouldHold(record) &&
                    session.limiter.isWindowOpen() &&
                    (gate.invoke(record) as Boolean &&
                            isUwbSupported() &&
                            if (record.isSeeker()) {
                                isActivityResumed()
                            } else {
                                // For a responder, binding is checked only once bound is set, and
                                // a non-resumed Activity is allowed unless available is explicitly
                                // false; null counts as allowed.
                                radio.isSessionReady(record) &&
                                        (session.bound.not() || radio.isBindingActive(record)) &&
                                        (isActivityResumed() || session.available != false)
                            })
        } catch (_: Exception) {
            return false
        }
    }

    /**
     * Needs API 34 or later, the UWB system feature, the "eligible" preference (false when unset),
     * the UWB_RANGING permission granted and Google Play services returning SUCCESS; a failing
     * lookup counts as unsupported.
     */
    fun isUwbSupported(): Boolean {
        return Build.VERSION.SDK_INT >= 34 &&
                try {
                    context.packageManager.hasSystemFeature(PackageManager.FEATURE_UWB)
                } catch (_: Exception) {
                    false
                } &&
                try {
                    context.getSharedPreferences("nonet_discovery", Context.MODE_PRIVATE)
                        .getBoolean("eligible", false) &&
                            ContextCompat.checkSelfPermission(
                                context,
                                "android.permission.UWB_RANGING"
                            ) == 0 &&
                            GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(
                                context,
                                GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE
                            ) == 0
                } catch (_: Exception) {
                    false
                }
    }
    /**
     * Only a real change bumps ownerId, invalidating calls made under the old revision; disarming
     * also releases the current lease owner.
     */
    fun setAvailable(available: Boolean) {
        val state = uwbState

        if (state.armed != available) {
            val revision = state.ownerId

            // Keeps the increment below from overflowing.
            check(revision < Long.MAX_VALUE)

            state.ownerId = revision + 1
            state.armed = available

            if (available.not()) {
                state.lease?.let { state.markReleased(it.owner) }
            }
        }
        // Runs on every false call, even when already disarmed, so a remaining session is always
        // ended.
        if (available.not()) {
            activeSession?.let(::endSession)
        }
    }

    /**
     * Requires a live, focused Activity whose lifecycle is at least RESUMED.
     */
    fun isActivityResumed(): Boolean {
        val current = activity ?: return false
        if (!current.isFinishing && !current.isDestroyed && current.hasWindowFocus()) {
            val currentLifecycle = lifecycle
            if (currentLifecycle != null) {
                val state = (currentLifecycle as LifecycleRegistry).currentState
                return state.isAtLeast(Lifecycle.State.RESUMED)
            }
        }
        return false
    }

    // The names under which FindingPlugin and the UWB coroutines reach this handler.
    val session: PeerSession? get() = activeSession
    /**
     * Exposes the shared tracker under the name its callers use.
     */
    val options: RangingLeaseTracker get() = uwbState

    /**
     * Aliases follow; each forwards to the method it names with unchanged arguments.
     */
    fun handle(call: MethodCall, binding: PeerRecord, result: MethodChannel.Result) =
        handleMethodCall(call, binding, result)

    fun setEnabled(enabled: Boolean) = setAvailable(enabled)

    fun closeSession(session: PeerSession, result: MethodChannel.Result?, attempt: Int?): Deferred<*> =
        scheduleClose(session, result, attempt)

    /**
     * Re-checks the current session and ends it if it no longer qualifies.
     */
    fun refresh() = endStaleSession()

    /** The periodic re-check found the session still active: the next check is scheduled. */
    fun continueSession(session: PeerSession) = scheduleTimeout(session)

    // The names adapter.DispatchTask kind 18 (the other version's session tick) calls.
    fun isRunning(session: PeerSession): Boolean = isSessionActive(session)
    /**
     * Rearms the re-check timer for a session that passed isRunning.
     */
    fun scheduleNext(session: PeerSession) = continueSession(session)
    fun stop(session: PeerSession) = endSession(session)

    /**
     * Reports platform UWB support only, not whether a session exists.
     */
    fun isAvailable(): Boolean = isUwbSupported()

    /** NoNetTaskRunner kind 4 asks this before it makes a UWB client for the session. */
    fun isRequestCurrent(session: PeerSession): Boolean = isSessionActive(session)

    /**
     * Holds the argument readers and the status-map builder; the static buildStatusMap copies into
     * a LinkedHashMap, keeping the key order of the original map.
     */
    companion object {

        /** The status map under the names ChannelHolder.buildStatusMap and Java's static call use. */
        @JvmStatic
        fun buildStatusMap(session: PeerSession, state: String): LinkedHashMap<String, Any?> =
            LinkedHashMap(session.buildStatusMap(state))

        // A missing key fails with an IllegalStateException and a length outside allowed with an
        // IllegalArgumentException; a copy is returned so the caller's array cannot change it
        // afterwards.
        fun MethodCall.requireByteArrayArgument(
            key: String, allowed: Set<Int>
        ): ByteArray {
            val value = argument<ByteArray>(key) ?: error("Missing UWB parameter")

            require(allowed.contains(value.size))

            return value.copyOf()
        }

        // Flutter's standard codec sends numbers that fit 32 bits as Int and larger ones as Long,
        // so both are accepted; null and other types are rejected.
        fun MethodCall.requireLongArgument(key: String): Long {
            val value = argument<Any?>(key)

            require(value is Int || value is Long)

            return (value as Number).toLong()
        }

        // Record values come first and the fixed keys after, so a record key with the same name is
        // overwritten; state "renewed" with lastSeq 7 adds version=1, renewed=true and sequence=7.
        fun PeerSession.buildStatusMap(state: String): Map<String, Any?> {
            return record.values.toMap() + mapOf(
                "version" to 1,
                state to true,
                "sequence" to limiter.lastSeq
            )
        }
    }
}

/** The coroutines ask the handler they hold for a session's status map. */
fun UwbMethodHandler.buildStatusMap(session: PeerSession, state: String): Map<String, Any?> =
    UwbMethodHandler.buildStatusMap(session, state)
