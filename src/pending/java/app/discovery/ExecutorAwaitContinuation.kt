/*
 * Hands a fresh Job to a JobRunnable on the handler's executor and suspends in join until that Job
 * completes.
 */
package app.discovery

import kotlinx.coroutines.Job

internal class ExecutorAwaitContinuation(private val handler: UwbChannelHandler) {
    suspend fun await() {
        val job = Job()
        handler.executor.execute(JobRunnable(job, 2))
        job.join()
    }
}
