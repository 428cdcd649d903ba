/*
 * Runs one suspending call on a CoroutineWorker as a two-state resumable body. invoke builds a
 * fresh instance through create and starts it. invokeSuspend then moves label from 0 to 1 and
 * returns the worker call's value. If the call suspended, resuming with label 1 returns the
 * delivered result. kind chooses between worker.d() and worker.c(this).
 */
package app.work

import androidx.work.CoroutineWorker

/** Suspending body run for [worker]; [kind] selects which of its calls is made. */
class WorkerCoroutine(@JvmField val worker: CoroutineWorker, completion: e5.c_2?, @JvmField val kind: Int) : g5.g_2(2, completion), o5.p_2 {
    @JvmField var label = 0

    override fun create(value: Any?, completion: e5.c_2?): e5.c_2 {
        when (kind) {
            // Each start gets a new instance with the same worker and kind, so label begins at 0
            // for every run.
            0 -> return WorkerCoroutine(worker, completion, 0)
            else -> return WorkerCoroutine(worker, completion, 1)
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as A5.x_2?
        val completion = p2 as e5.c_2?
        when (kind) {
            0 -> return (create(scope, completion) as WorkerCoroutine).invokeSuspend(a5.k_2.a)
            else -> return (create(scope, completion) as WorkerCoroutine).invokeSuspend(a5.k_2.a)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            0 -> when (label) {
                0 -> {
                    label = 1
                    // Unlike kind 1, this call isn't given the continuation.
                    return worker.d()
                }
                1 -> return result
                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            else -> when (label) {
                0 -> {
                    label = 1
                    return worker.c(this) as Any?
                }
                // Reached on resumption after the worker call suspended; the value it delivered
                // becomes the body's result.
                1 -> return result
                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
    }
}
