/*
 * Manages foreground state of the single DiscoveryService instance. setForeground lets one owner
 * at a time claim foreground and, on Android Q and later, restarts the foreground notification
 * with the connected-device type, adding media playback while held. attachForeground links a
 * registration and the service to each other, reposts the notification and refreshes foreground.
 */
package app.discovery

import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import fr.talremex.nonetchat.DiscoveryService

/**
 * Tracks which owner holds the discovery service in the foreground and attaches registrations to it.
 */
internal object DiscoveryForegroundManager {
    fun setForeground(owner: Any, foreground: Boolean) {
        val service = DiscoveryService.instance
        // Without a service only a release is allowed; asking for foreground throws.
        if (service == null) {
            check(!foreground)
            return
        }
        if (foreground) {
            check(service.foregroundOwner == null || service.foregroundOwner === owner)
        } else if (service.foregroundOwner !== owner) {
            return
        }
        if (foreground) service.foregroundOwner = owner
        // Below Q startForeground is not called here, and only the owner field changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val type = ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE or
                if (foreground) ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK else 0
            service.startForeground(888, DiscoveryNotifier.buildNotification(service), type)
        }
        service.foregroundOwner = if (foreground) owner else null
    }

    internal fun attachForeground(registration: ServiceRegistration) {
        val service = DiscoveryService.instance ?: error("Discovery foreground is absent")
        // Requires the engine to allow foreground and the registration to be active.
        check(EngineManager.engineState.foregroundAllowed && registration.active)
        val existing = service.registration
        // Both links must be empty or already point at each other, so reattaching the same pair
        // passes while a different registration or service fails.
        check(existing == null || existing === registration)
        val boundService = registration.service
        check(boundService == null || boundService === service)
        registration.service = service
        service.registration = registration
        (service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .notify(888, DiscoveryNotifier.buildNotification(service))
        service.refreshForeground()
    }
}
