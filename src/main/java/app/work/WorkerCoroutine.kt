/*
 * Runs one suspending call on a CoroutineWorker as a two-state resumable body. invoke builds a
 * fresh instance through create and starts it. invokeSuspend then moves label from 0 to 1 and
 * returns the worker call's value. If the call suspended, resuming with label 1 returns the
 * delivered result. kind chooses between worker.getForegroundInfo() and worker.doWork().
 */
// SuspendLambda is internal to the Kotlin standard library; this class has a suspend lambda's shape.
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
package app.work

import androidx.work.CoroutineWorker
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/** Suspending body run for [worker]; [kind] selects which of its calls is made. */
class WorkerCoroutine(@JvmField val worker: CoroutineWorker, completion: Continuation<Any?>?, @JvmField val kind: Int) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        when (kind) {
            // Each start gets a new instance with the same worker and kind, so label begins at 0
            // for every run.
            0 -> return WorkerCoroutine(worker, completion as Continuation<Any?>, 0)
            else -> return WorkerCoroutine(worker, completion as Continuation<Any?>, 1)
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScope?
        val completion = p2 as Continuation<*>
        when (kind) {
            0 -> return (create(scope, completion) as WorkerCoroutine).invokeSuspend(Result.success(Unit))
            else -> return (create(scope, completion) as WorkerCoroutine).invokeSuspend(Result.success(Unit))
        }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> when (label) {
                0 -> {
                    label = 1
                    // Both calls resume this body when they suspend, so label 1 returns their value.
                    return (suspend { worker.getForegroundInfo() }).startCoroutineUninterceptedOrReturn(this)
                }
                1 -> return result.getOrThrow()
                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            else -> when (label) {
                0 -> {
                    label = 1
                    return (suspend { worker.doWork() }).startCoroutineUninterceptedOrReturn(this)
                }
                // Reached on resumption after the worker call suspended; the value it delivered
                // becomes the body's result.
                1 -> return result.getOrThrow()
                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
    }
}
