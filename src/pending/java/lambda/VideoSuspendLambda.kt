// SuspendLambda is internal to the Kotlin standard library; this class has a suspend lambda's shape.
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
package lambda

import L.G_2
import L.V_2
import L.c0_2
import Q4.A1_2
import Q4.B0_2
import Q4.C0_2
import Q4.D0_2
import Q4.E0_2
import Q4.F0_2
import Q4.H0_2
import Q4.I0_2
import Q4.X0_2
import Q4.e1_2
import Q4.y0_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

// Suspend block with four bodies selected by [kind]. [first] holds the captured
// service, or a value kept across a suspension point.
class VideoSuspendLambda : SuspendLambda, Function1<Any?, Any?> {
    /**
     * Resume point of the state machine: 0 before the first run, and each suspending call sets it
     * beforehand so invokeSuspend knows which step to continue with.
     */
    @JvmField
    var label: Int = 0

    @JvmField
    val kind: Int

    /**
     * Mutable because kinds 0 and 3 stash a value here before suspending (the caught Throwable, or
     * the tracker) and read it back after resuming.
     */
    @JvmField
    var first: Any? = null

    /**
     * The captured argument each body works on; create copies it into every new instance.
     */
    @JvmField
    val second: Any?

    constructor(first: X0_2?, second: Any?, completion: Continuation<Any?>?, kind: Int) : super(1, completion) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Used by kinds 0 and 3, which need no captured service, so first starts as null.
     */
    constructor(second: Any?, completion: Continuation<Any?>?, kind: Int) : super(1, completion) {
        this.kind = kind
        this.second = second
    }

    /**
     * Each call builds a fresh instance through create, so label starts at 0, then runs it
     * immediately with a Unit result.
     */
    override fun invoke(o: Any?): Any? {
        val completion = o as Continuation<*>
        return when (kind) {
            0 -> (create(completion) as VideoSuspendLambda).invokeSuspend(Result.success(Unit))
            1 -> (create(completion) as VideoSuspendLambda).invokeSuspend(Result.success(Unit))
            2 -> (create(completion) as VideoSuspendLambda).invokeSuspend(Result.success(Unit))
            else -> (create(completion) as VideoSuspendLambda).invokeSuspend(Result.success(Unit))
        }
    }

    /**
     * Kinds 1 and 2 copy both first and second; kinds 0 and 3 copy only second, since first is
     * scratch space for them.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(completion: Continuation<*>): Continuation<Unit> = when (kind) {
        0 -> VideoSuspendLambda(second as G_2?, completion as Continuation<Any?>, 0)
        1 -> VideoSuspendLambda(first as X0_2?, second as H0_2?, completion as Continuation<Any?>, 1)
        2 -> VideoSuspendLambda(first as X0_2?, second as I0_2?, completion as Continuation<Any?>, 2)
        else -> VideoSuspendLambda(second as A1_2?, completion as Continuation<Any?>, 3)
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The resumed value. Each branch calls result.getOrThrow() where a failure must be rethrown.
        val o = result.getOrNull()
        when (kind) {
            0 -> {
                val store = second as G_2
                val suspended = COROUTINE_SUSPENDED
                var state: c0_2?
                var failure: Throwable? = null
                // Label 2 means the read failed and the version call suspended: the saved
                // Throwable is restored from first and paired with the resumed value as an Int.
                if (label == 2) {
                    val earlier = first as Throwable?
                    result.getOrThrow()
                    state = V_2(earlier, (o as Number).toInt())
                } else {
                    state = null
                    when (label) {
                        0 -> {
                            result.getOrThrow()
                            try {
                                label = 1
                                // label is set to 1 before the call so that, if it suspends,
                                // resumption enters the label 1 branch with the read's value.
                                val read = G_2.g(store, true, this)
                                if (read === suspended) {
                                    return suspended
                                }
                                state = read as c0_2?
                            } catch (e: Throwable) {
                                failure = e
                            }
                        }
                        1 -> {
                            try {
                                result.getOrThrow()
                                state = o as c0_2?
                            } catch (e: Throwable) {
                                failure = e
                            }
                        }
                        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // A failed read is reported together with the current version.
                    if (failure != null) {
                        // The failure is kept in first so it survives a suspension in the version
                        // call.
                        val coordinator = store.h()
                        first = failure
                        label = 2
                        val version = coordinator.a(this)
                        if (version === suspended) {
                            return suspended
                        }
                        state = V_2(failure, (version as Number).toInt())
                    }
                }
                // Returns either the read value or the failure wrapper, always paired with true.
                return Pair(state, true)
            }
            1 -> {
                val service = first as X0_2
                val suspended = COROUTINE_SUSPENDED
                val done: Any?
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val outcome = CompletableDeferred<Any?>()
                        // Kinds 1 and 2 differ only in the numeric arguments, the entry objects
                        // and the cancel call; both wait on a CompletableDeferred that is passed
                        // into the runner.
                        val runner = C2.b_2(F1.c_2(9), C0_2(service, 5), D0_2(service, 4), 11)
                        service.j().cancel(890)
                        val request = second as H0_2?
                        runner.j(request, F0_2(service, request, 3), B0_2(service, 9), y0_2(outcome, 1))
                        // Set before awaiting so a later resume lands in the label 1 branch with
                        // the awaited value.
                        label = 1
                        val awaited = outcome::await.startCoroutineUninterceptedOrReturn(this)
                        if (awaited === suspended) {
                            return suspended
                        }
                        done = awaited
                    }
                    1 -> {
                        result.getOrThrow()
                        done = o
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // The awaited value must be the Boolean true; false throws IllegalStateException
                // and a non-Boolean throws ClassCastException.
                check(done as Boolean)
                return Unit
            }
            2 -> {
                val entry = second as I0_2
                val service = first as X0_2
                val suspended = COROUTINE_SUSPENDED
                val done: Any?
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // The entry's own key is passed to cancel before the runner starts, unlike
                        // kind 1, which cancels with a single argument.
                        service.j().cancel(entry.b(), 891)
                        val outcome = CompletableDeferred<Any?>()
                        C2.b_2(F1.c_2(10), C0_2(service, 6), D0_2(service, 5), 11)
                            .j(entry, E0_2(service, entry, 3), E0_2(service, entry, 4), y0_2(outcome, 2))
                        label = 1
                        val awaited = outcome::await.startCoroutineUninterceptedOrReturn(this)
                        if (awaited === suspended) {
                            return suspended
                        }
                        done = awaited
                    }
                    1 -> {
                        result.getOrThrow()
                        done = o
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                check(done as Boolean)
                return Unit
            }
            else -> {
                val session = second as A1_2
                val suspended = COROUTINE_SUSPENDED
                // Next step: 1 awaits the second job, 2 bumps the counter,
                // 3 verifies it, 4 closes, 5 releases the buffers.
                var step: Int
                var tracker: e1_2? = null
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // Runs synchronously before any suspension, once per coroutine run.
                        session.c()
                        try {
                            val pending = session.i
                            if (pending != null) {
                                label = 1
                                if (pending.m(this) === suspended) {
                                    return suspended
                                }
                            }
                        } catch (e: Exception) {
                        }
                        // Exceptions from awaiting the first job are swallowed, so teardown
                        // continues to the second job whether it completed or failed.
                        step = 1
                    }
                    1 -> {
                        try {
                            result.getOrThrow()
                        } catch (e: Exception) {
                        }
                        step = 1
                    }
                    2 -> {
                        try {
                            result.getOrThrow()
                        } catch (e: Exception) {
                        }
                        step = 2
                    }
                    // Resuming after the counter update restores the tracker saved in first,
                    // because locals do not survive a suspension.
                    3 -> {
                        tracker = first as e1_2?
                        result.getOrThrow()
                        step = 3
                    }
                    4 -> {
                        // Resuming after the close suspension goes straight to buffer release,
                        // skipping steps 1 through 4.
                        result.getOrThrow()
                        step = 5
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (step == 1) {
                    try {
                        val pending = session.j
                        if (pending != null) {
                            label = 2
                            if (pending.m(this) === suspended) {
                                return suspended
                            }
                        }
                    } catch (e: Exception) {
                    }
                    step = 2
                }
                if (step == 2) {
                    tracker = session.k
                    // With no tracker, or one whose c is already set, the counter step is skipped
                    // and teardown moves on to closing.
                    if (tracker == null || tracker.c) {
                        step = 4
                    } else {
                        val count = session.n
                        // Guards the increment: n must be below Int.MAX_VALUE so next cannot
                        // overflow; for example n = 4 gives next = 5, which is stored back before
                        // c(5) is called.
                        check(count < Int.MAX_VALUE)
                        val next = count + 1
                        session.n = next
                        tracker.g()
                        val update = (tracker.h as d0.q).c(next)
                        first = tracker
                        label = 3
                        if ((update as Deferred<*>)::await.startCoroutineUninterceptedOrReturn(this) === suspended) {
                            return suspended
                        }
                        step = 3
                    }
                }
                if (step == 3) {
                    check(tracker!!.c)
                    step = 4
                }
                if (step == 4) {
                    val closer = session.f
                    // Clears the tracker reference before the last suspension, since step 4 no
                    // longer needs it.
                    first = null
                    label = 4
                    if (closer.a(this) === suspended) {
                        return suspended
                    }
                }
                // Both buffers are overwritten with zeros in place before their fields are
                // cleared, so any remaining reference to the arrays sees zeros.
                val buffer = session.l
                if (buffer != null) {
                    buffer.fill(0)
                }
                val secondBuffer = session.m
                if (secondBuffer != null) {
                    secondBuffer.fill(0)
                }
                // Fields are cleared only after both buffers were zero-filled, and o marks the
                // session as fully released.
                session.l = null
                session.m = null
                session.o = true
                return Unit
            }
        }
    }
}
