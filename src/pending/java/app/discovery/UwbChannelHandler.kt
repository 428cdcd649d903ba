/*
 * Handles Flutter method-channel calls that prepare, start, renew, fence and close a single UWB
 * ranging session, while tracking the attached activity's window focus and lifecycle.
 * handleMethodCall validates each call against the gate and the shared RangingSession state, then
 * builds or reuses one SessionState whose ConnectionSession carries preparation and ranging
 * through coroutine continuations. Only one session and one lease exist at a time, and each
 * foreground change bumps expectedVersion so gates carrying an older option revision fail. A
 * main-looper Handler re-checks the session periodically, and notifyEnded tears it down, closes it
 * through a shared CloseTask and emits "uwbEnded". prepareUwb must succeed before startUwb or
 * renewUwb are accepted.
 */
package app.discovery

import actions.HandlerAction
import adapter.DispatchTask
import adapter.MultiTaskWorker
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import availability.AvailabilityChecker
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.security.SecureRandom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import tasks.CloseTask
import timing.ClockSource

class UwbChannelHandler(
    private val context: Context,
    private val scope: CoroutineScope,
    private val guard: CheckedCallback,
    private val controller: MultiTaskWorker,
    private val onStart: ServiceStateChecker,
    private val onStop: ServiceStateChecker,
    private val eventSender: ChannelInvoker,
) {
    /**
     * activity, lifecycle and decorView are set together by attachActivity and cleared together by
     * detachActivity; isActivityFocused reads them.
     */
    private var activity: Activity? = null
    private var lifecycle: Lifecycle? = null
    private var decorView: View? = null
    /**
     * The one current session; isSessionActive treats any SessionState not identical to this field
     * as inactive.
     */
    private var session: SessionState? = null
    /**
     * Runs on the main looper and carries the delayed re-check tasks posted by scheduleTimeout.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val callback = MainThreadExecutor(1, this)
    /**
     * Shared arming state: the armed flag, the expectedVersion compared with each gate's option
     * revision, the single lease and the recently used keys.
     */
    private val state: RangingSession = RangingSession(ClockSource(16))
    private val focusListener = FocusChangeListener(2, this)
    private val lifecycleObserver = HandlerLifecycleObserver(1, this)

    fun attachActivity(activity: Activity) {
        // Detaching first removes the listener and observer from any previous activity so they are
        // never registered twice.
        detachActivity()
        this.activity = activity
        // An activity that is not a LifecycleOwner leaves lifecycle null, which makes
        // isActivityFocused return false.
        lifecycle = (activity as? LifecycleOwner)?.lifecycle
        decorView = activity.window.decorView.also {
            it.viewTreeObserver?.addOnWindowFocusChangeListener(focusListener)
        }
        lifecycle?.addObserver(lifecycleObserver)
    }

    fun detachActivity() {
        // A ViewTreeObserver that is no longer alive throws on removal, so it is skipped.
        decorView?.viewTreeObserver?.takeIf { it.isAlive }
            ?.removeOnWindowFocusChangeListener(focusListener)
        lifecycle?.removeObserver(lifecycleObserver)
        activity = null
        lifecycle = null
        decorView = null
        // Without an activity a seeker's focus check fails and its session ends here; an assistant
        // session survives unless its foregroundReady is false.
        endIfInactive()
    }

    fun handleMethodCall(call: MethodCall, gate: FixGate, result: MethodChannel.Result) {
        // Any call is rejected up front with IllegalStateException when the guard refuses the
        // gate.
        check(guard.check(gate))
        // Captured once before any work so replies can report the clock at request time.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        when (call.method) {
            "prepareUwb" -> {
                val m = call.arguments as Map<*, *>
                val isSeeker = gate.isSeeker()
                // A revision from before the latest foreground change fails here, because
                // onForegroundChanged increments expectedVersion.
                check(gate.getOptionRevision() == this.state.expectedVersion)
                val peerAddress: ByteArray?
                val sessionKey: ByteArray?
                val identity: ChannelId?
                val preciseBody: String?
                if (isSeeker) {
                    // Seekers must not send assistant parameters, and all four assistant values
                    // stay null for them.
                    require(ASSISTANT_ONLY_PARAMS.none(m::containsKey))
                    peerAddress = null
                    sessionKey = null
                    identity = null
                    preciseBody = null
                } else {
                    // The peer address must be 2 or 8 bytes and the key exactly 16;
                    // requireByteArray returns copies, so later changes to the call's arrays can't
                    // reach the session.
                    peerAddress = requireByteArray(call, "peerAddress", setOf(2, 8))
                    sessionKey = requireByteArray(call, "sessionKey", setOf(16))
                    val channel = requireLongArgument(call, "channel")
                    val preamble = requireLongArgument(call, "preamble")
                    // Both must be positive and fit in an Int before the toInt conversions, e.g.
                    // channel 9 passes while 0 or 2147483648 fails.
                    require(channel in 1..Int.MAX_VALUE.toLong() &&
                        preamble in 1..Int.MAX_VALUE.toLong())
                    identity = ChannelId(
                        channel = channel.toInt(),
                        preamble = preamble.toInt(),
                    )
                    // A missing preciseBody becomes an empty string, which the blank check
                    // rejects, so it is effectively required with 1 to 256 characters.
                    preciseBody = call.argument<String>("preciseBody") ?: ""
                    require(preciseBody.isNotBlank() && preciseBody.length <= 256)
                }
                // With no session a new one is built; otherwise the call must repeat a prepare
                // from the same gate and is matched against the stored values.
                val existing = session
                val next = if (existing == null) {
                    // Seekers need window focus, while assistants need a valid controller record
                    // instead.
                    val canStart = state.armed &&
                        isUwbSupported() &&
                        guard.check(gate) &&
                        if (isSeeker) isActivityFocused() else controller.isRecordValid(gate)
                    check(canStart)
                    val deadline = requireLongArgument(call, "deadlineMs")
                    val sequence = requireLongArgument(call, "sequence")
                    val remainingMs = requireLongArgument(call, "remainingMs")
                    // The limiter holds sequence, remaining wait and deadline; renewUwb updates it
                    // and scheduleTimeout reads remainingWait from it.
                    val manager = RateLimiter(sequence, remainingMs, deadline, ClockSource(15))
                    SessionState(
                        session = gate,
                        manager = manager,
                        serviceId = sessionKey ?: ByteArray(16).also {
                            SecureRandom().nextBytes(it)
                        },
                        matchFilter = peerAddress,
                        identity = identity,
                        serviceName = preciseBody,
                    ).also {
                        // The worker, the UwbSession and the ConnectionSession all reference this
                        // SessionState, so their callbacks act on this exact session.
                        val worker = MultiTaskWorker(CallbackTask(this, it, gate, 3), this.callback)
                        val uwbSession = UwbSession(
                            worker,
                            SessionCallback(this, it, 2),
                            HandlerAction(6, this),
                            isSeeker,
                            identity,
                        )
                        it.participant = ConnectionSession(
                            scope,
                            uwbSession,
                            manager,
                            SessionCallback(this, it, 3),
                            ResultCommitter(worker, this, it, gate, 1),
                            ActivationContinuation(this),
                            SessionWatchContinuation(gate, this, it),
                        )
                    }.also {
                        // Reserve the single lease for this gate until the requested deadline.
                        val recentKeys = state.recentKeys
                        // A lease is granted only while armed, at the current revision, and when
                        // no other lease is held.
                        check(state.armed &&
                            gate.getOptionRevision() == state.expectedVersion &&
                            state.lease == null)
                        val now = state.now() ?: error("UWB clock unavailable")
                        // The deadline must lie in the future and at most 20 seconds ahead, e.g.
                        // with now at 1000 only deadlines 1001 through 21000 pass.
                        require(deadline > now && deadline - now <= 20_000L)
                        // Expired keys are dropped before the duplicate check, so a key becomes
                        // usable again once its recorded time passes, and the map stays below 1000
                        // entries.
                        recentKeys.entries.removeAll { it.value <= now }
                        check(!recentKeys.containsKey(gate.leaseKey()) && recentKeys.size < 1000)
                        // The lease and current session are set before onStart runs, so if onStart
                        // throws, notifyEnded tears down and closes the registered session before
                        // the exception is rethrown.
                        state.lease = Lease(gate, deadline)
                        this.session = it
                        try {
                            onStart()
                            it.osStarted = true
                        } catch (e: Exception) {
                            notifyEnded(it)
                            throw e
                        }
                        // Arms the periodic re-check, which ends the session at once if the
                        // limiter shows no remaining wait.
                        scheduleTimeout(it)
                    }
                } else {
                    // A repeat prepare must come from the same gate, while the session is still
                    // active, with the sequence the limiter last recorded.
                    check(existing.session.isSameAs(gate) &&
                        isSessionActive(existing) &&
                        existing.manager.lastSequence ==
                            requireLongArgument(call, "sequence")
                    )
                    if (!isSeeker) {
                        // contentEquals on two null arrays is true; assistants must resend exactly
                        // the parameters of the first prepare.
                        check(peerAddress.contentEquals(existing.matchFilter) &&
                            sessionKey.contentEquals(existing.serviceId) &&
                            identity == existing.identity &&
                            preciseBody == existing.serviceName
                        )
                    }
                    existing
                }
                // Runs for new and repeated prepares alike; UwbPrepareContinuation delivers the
                // reply through result.
                val prepared = next.participant.prepare()
                scope.launch(block = UwbPrepareContinuation(
                    prepared,
                    next,
                    this,
                    identity,
                    elapsedRealtime,
                    result,
                    gate,
                ))
            }

            "startUwb" -> {
                // Only the gate that owns the current session may start it; any other gate gets an
                // error.
                val s = session?.takeIf { it.session.isSameAs(gate) }
                    ?: error("Foreign UWB participant")
                check(gate.getOptionRevision() == this.state.expectedVersion)
                // Requires a session already marked started and still active.
                check(s.started && isSessionActive(s))
                val m = call.arguments as Map<*, *>
                // A session key is never accepted here; the one stored at prepare time is used.
                require(!m.containsKey("sessionKey"))
                // Seekers supply the peer address now, while assistants must not and reuse the one
                // stored at prepare.
                val peerAddress = if (gate.isSeeker()) {
                    requireByteArray(call, "peerAddress", setOf(2, 8))
                } else {
                    require(!m.containsKey("peerAddress"))
                    checkNotNull(s.matchFilter)
                }
                val participant = s.participant
                val sessionKey = s.serviceId
                check(participant.isReady())
                require(peerAddress.size == 2 || peerAddress.size == 8)
                require(sessionKey.size == 16)
                // A repeat start reuses the pending ranging job only if address and key match
                // those recorded; otherwise the copies are recorded and one new job is created.
                val session = participant.pendingSession?.also {
                    check(peerAddress.contentEquals(participant.readBuffer) &&
                        sessionKey.contentEquals(participant.writeBuffer))
                } ?: run {
                    participant.readBuffer = peerAddress.copyOf()
                    participant.writeBuffer = sessionKey.copyOf()
                    // DEFAULT start already schedules the job, so the start() call below returns
                    // false without effect.
                    participant.scope.async(start = CoroutineStart.DEFAULT) {
                        participant.startRanging()
                    }.also {
                        participant.pendingSession = it
                        it.start()
                    }
                }
                scope.launch(block = UwbStartContinuation(session, this, s, result, elapsedRealtime))
            }

            "renewUwb" -> {
                val s = session?.takeIf { it.session.isSameAs(gate) }
                    ?: error("Foreign UWB participant")
                check(gate.getOptionRevision() == this.state.expectedVersion)
                check(s.started && isSessionActive(s))
                val participant = s.participant
                val sequence = requireLongArgument(call, "sequence")
                val remainingMs = requireLongArgument(call, "remainingMs")
                val deadlineMs = requireLongArgument(call, "deadlineMs")
                // The limiter must accept the new sequence, remaining time and deadline before the
                // lease is extended.
                check(participant.isReady() &&
                    participant.manager.renew(sequence, remainingMs, deadlineMs))
                val deadline = requireLongArgument(call, "deadlineMs")
                check(state.shouldDefer(gate))
                val now = state.now() ?: error("UWB clock unavailable")
                // Same 20-second window as prepareUwb, applied to the new lease deadline.
                require(deadline > now && deadline - now <= 20_000L)
                state.lease!!.deadlineMs = deadline
                // Replaces the pending re-check using the renewed limiter values.
                scheduleTimeout(s)
                result.success(buildSessionMap(s, "renewed") +
                    mapOf("clockAtRequestMs" to elapsedRealtime))
            }

            "fenceUwb" -> {
                (session?.takeIf { it.session.isSameAs(gate) })?.let { closeSession(it, null, 0) }
                // Fencing always replies retired, whether or not this gate owned a session.
                result.success(gate.fields.toMap() + mapOf("version" to 1, "retired" to true))
            }

            "closeUwb" -> {
                // With no session the close succeeds at once, so a repeated close still gets a
                // success reply.
                val s = session ?: return result.success(
                    gate.fields.toMap() + mapOf("version" to 1, "closed" to true)
                )
                check(s.session.isSameAs(gate))
                // A missing attempt fails the call; otherwise it is passed on to the CloseTask.
                val attempt = call.argument<Int>("attempt") ?: error("Missing UWB close attempt")
                closeSession(s, result, attempt)
            }

            else -> error("Unknown UWB method")
        }
    }

    /**
     * Tears down first, then keeps one CloseTask per session so repeated closes submit to the same
     * task; UwbReleaseContinuation replies once closing finishes, and callers may also wait on the
     * returned Deferred.
     */
    fun closeSession(session: SessionState, result: MethodChannel.Result?, attempt: Int?): Deferred<*> {
        tearDownSession(session)
        val pending = session.pendingResult ?: CloseTask(
            scope,
            UwbSessionCleanupContinuation(session, this),
        ).also { session.pendingResult = it }
        val closed = pending.submit(attempt)
        scope.launch(block = UwbReleaseContinuation(closed, result, this, session))
        return closed
    }

    fun endIfInactive() {
        // Ends the current session only when isSessionActive now fails.
        session?.takeIf { !isSessionActive(it) }?.let(::notifyEnded)
    }

    fun notifyEnded(session: SessionState) {
        // The closed flag makes notifyEnded run once per session, even though closeSession below
        // calls tearDownSession again.
        if (session.closed) return
        tearDownSession(session)
        closeSession(session, null, 0)
        try {
            // The end event carries the gate's fields so the receiving side can match it to its
            // session.
            eventSender.invoke("uwbEnded", session.session.fields.toMap())
        } catch (e: Exception) {
            // Delivery of the end event is best effort.
        }
    }

    fun tearDownSession(session: SessionState) {
        val token = session.session
        // The gate is marked consumed in shared state before the participant closes and the
        // pending re-check is cancelled.
        state.markConsumed(token)
        session.closed = true
        session.participant.close()
        session.pendingCallback?.let(handler::removeCallbacks)
        session.pendingCallback = null
        // Only assistant sessions have a controller record to cancel.
        if (!token.isSeeker()) {
            try {
                controller.markCancelled(token)
            } catch (e: Exception) {
                // Cancellation is best effort.
            }
        }
    }

    fun isSessionActive(session: SessionState): Boolean {
        // Identity comparison, so a replaced or cleared session is never active.
        if (this.session !== session) return false
        val token = session.session
        return !session.closed &&
            try {
                // For assistants, a published session also needs canStore, and a foregroundReady
                // of false requires window focus.
                state.shouldDefer(token) && session.manager.isWaiting() &&
                    guard.check(token) && isUwbSupported() &&
                    if (token.isSeeker()) isActivityFocused()
                    else controller.isRecordValid(token) &&
                        (!session.published || controller.canStore(token)) &&
                        (isActivityFocused() || session.foregroundReady != false)
            } catch (e: Exception) {
                // Any exception from the checks counts as inactive instead of propagating.
                false
            }
    }

    fun scheduleTimeout(session: SessionState) {
        session.pendingCallback?.let(handler::removeCallbacks)
        val remaining = session.manager.remainingWait()
        // A remaining wait of zero ends the session immediately instead of posting.
        if (remaining == 0L) return notifyEnded(session)
        // Re-check at least every ten seconds until the wait runs out.
        session.pendingCallback = DispatchTask(18, this, session).also {
            // For example, 25000 ms remaining posts after 10000 ms, while 4000 ms remaining posts
            // after 4000 ms.
            handler.postDelayed(it, minOf(10_000L, remaining))
        }
    }

    fun onForegroundChanged(foreground: Boolean) {
        // Only a real change bumps the version, invalidating gates at the old revision; the check
        // keeps the counter from overflowing.
        if (state.armed != foreground) {
            check(state.expectedVersion < Long.MAX_VALUE)
            state.expectedVersion++
            state.armed = foreground
            // Going to the background consumes the lease's gate so it cannot be reused.
            if (!foreground) state.lease?.let { state.markConsumed(it.session) }
        }
        // Any session ends on going to the background, even when armed was already false.
        if (!foreground) session?.let(::notifyEnded)
    }

    fun isUwbSupported(): Boolean {
        // Requires API level 34 or newer and the UWB system feature.
        if (Build.VERSION.SDK_INT < 34) return false
        val uwbHardware = Build.VERSION.SDK_INT >= 34 &&
            try {
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_UWB)
            } catch (e: Exception) {
                false
            }
        if (!uwbHardware) return false
        return try {
            // Support also needs the stored "eligible" flag, defaulting to false, no exclusion or
            // suspension, the UWB_RANGING permission and an availability result of 0; any
            // exception means unsupported.
            val eligible = context.getSharedPreferences("nonet_discovery", Context.MODE_PRIVATE)
                .getBoolean("eligible", false)
            eligible && !DeviceCapabilities.isExcluded(context) &&
                !DeviceCapabilities.isSuspended(context) &&
                ContextCompat.checkSelfPermission(context,
                    Manifest.permission.UWB_RANGING) == PackageManager.PERMISSION_GRANTED &&
                AvailabilityChecker.instance.check(context, AvailabilityChecker.required) == 0
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Focus requires an unfinished, undestroyed activity with window focus and a lifecycle at
     * least RESUMED.
     */
    fun isActivityFocused(): Boolean = activity?.let {
        !it.isFinishing && !it.isDestroyed && it.hasWindowFocus() &&
            lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true
    } ?: false

    companion object {
        /**
         * Parameters only the assistant side may send to prepareUwb.
         */
        private val ASSISTANT_ONLY_PARAMS = listOf(
            "peerAddress",
            "sessionKey",
            "channel",
            "preamble",
        )

        /**
         * Gate fields plus version 1, the operation name as a true flag and the limiter's last
         * sequence; on duplicate keys the right-hand values win.
         */
        fun buildSessionMap(
            session: SessionState,
            operation: String,
        ): Map<Any?, Any?> = session.session.fields.toMap() + mapOf(
            "version" to 1,
            operation to true,
            "sequence" to session.manager.lastSequence,
        )

        fun requireByteArray(
            call: MethodCall,
            key: String,
            sizes: Set<Int>,
        ): ByteArray {
            // A missing key fails with IllegalStateException and a wrong length with
            // IllegalArgumentException.
            val value = call.argument<ByteArray>(key) ?: error("Missing UWB parameter")
            require(value.size in sizes)
            return value.copyOf()
        }

        fun requireLongArgument(call: MethodCall, key: String): Long {
            val value = call.argument<Any>(key)
            // Accepts Int or Long because the Flutter standard codec delivers integers that fit in
            // 32 bits as Int; any other type fails.
            require(value is Int || value is Long)
            return (value as Number).toLong()
        }
    }
}
