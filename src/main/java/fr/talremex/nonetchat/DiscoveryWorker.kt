/*
 * Runs the discovery pass as WorkManager work that can be promoted to a foreground job, reusing
 * the service's notification id 888 and notification builder.
 */
package fr.talremex.nonetchat

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import app.discovery.runDiscoveryWorker
import app.discovery.NotificationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** WorkManager worker; its work runs on the main dispatcher. */
class DiscoveryWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {
    /**
     * Main.immediate runs the block inline when already on the main thread instead of
     * redispatching it.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.Main.immediate) {
        runDiscoveryWorker(this@DiscoveryWorker)
    }

    /** The worker's pass under the name DiscoveryContinuation resumes. */
    suspend fun runDiscovery(): Result = runDiscoveryWorker(this)

    /**
     * Below API 29 the type argument is 0, meaning no foreground service type is declared.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo = ForegroundInfo(
        888,
        NotificationHelper.buildServiceNotification(applicationContext),
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE else 0,
    )
}
