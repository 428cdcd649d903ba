/*
 * Suspending CoroutineWorker extensions: the first returns foreground info, the second runs
 * doWork.
 */
package app.work

import androidx.work.CoroutineWorker

suspend fun CoroutineWorker.doWorkFirst() = getForegroundInfo()
suspend fun CoroutineWorker.doWorkSecond() = doWork()
