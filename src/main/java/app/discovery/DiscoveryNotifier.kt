/*
 * Builds the ongoing notification shown while discovery or relay runs, and decides whether to play
 * a vibration for a discovery event. The notification text comes from DiscoveryService's active
 * beacon when there is one, and otherwise from the "nonet_discovery" preferences. There, the
 * relayEnabled flag picks both the relay or plain text keys and the stop action. vibrateIfAllowed
 * first requires the caller's pattern to match DeviceState's pattern for the key and channel, and
 * then requires every focus, permission, ringer, interruption and channel condition to hold before
 * it vibrates once.
 */
package app.discovery

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import fr.talremex.nonetchat.DiscoveryService
import fr.talremex.nonetchat.MainActivity
import fr.talremex.nonetchat.R

/** Builds the foreground-service notification and plays the discovery vibration feedback. */
object DiscoveryNotifier {
    /**
     * Title and body prefer the active beacon's displayName and serviceName. Without a beacon they
     * fall back to the stored strings, and then to "NoNetChat" when a key is missing or holds
     * null.
     */
    @JvmStatic
    fun buildNotification(context: Context): Notification {
        val prefs = context.getSharedPreferences("nonet_discovery", Context.MODE_PRIVATE)
        // takeIf drops a beacon that is not active, so an inactive beacon is handled exactly like
        // no beacon at all.
        val discovery = DiscoveryService.instance?.beacon?.takeIf { it.active }
        val notificationTitle = if (discovery != null) discovery.displayName else prefs.getString("serviceTitle", "NoNetChat") ?: "NoNetChat"
        val body = if (discovery != null) discovery.serviceName else prefs.getString(
            if (prefs.getBoolean("relayEnabled", false)) "relayBody" else "serviceBody",
            "NoNetChat"
        ) ?: "NoNetChat"
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26. Re-creating a channel with an existing id
        // is allowed, so this runs on every build and passes the current title as the channel
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(
                "nonetchat_service_foreground_discovery",
                notificationTitle,
                NotificationManager.IMPORTANCE_LOW
            ))
        }
        // Request codes 0 and 1 keep the open and stop PendingIntents distinct, and
        // FLAG_UPDATE_CURRENT refreshes an existing one rather than keeping stale contents.
        val openIntent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The stop action is chosen by the same relayEnabled flag as the body text, so the label
        // and the action always agree.
        val stopIntent = PendingIntent.getService(
            context,
            1,
            Intent(context, DiscoveryService::class.java).setAction(
                if (prefs.getBoolean("relayEnabled", false)) "fr.example.nonetchat.STOP_RELAY"
                else "fr.example.nonetchat.STOP_DISCOVERY"
            ),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = NotificationCompat.Builder(context, "nonetchat_service_foreground_discovery")
        builder.setLocalOnly(true)
        builder.setSmallIcon(R.drawable.ic_stat_nonetchat)
        builder.setContentTitle(notificationTitle)
        builder.setContentText(body)
        builder.setContentIntent(openIntent)
        builder.setOngoing(true)
        builder.setOnlyAlertOnce(true)
        builder.setPriority(-1)
        if (discovery != null) {
            // An active beacon carries its notice in the extras instead of a stop action.
            builder.addExtras(Bundle().apply {
                putString("nonetBeaconNotice", discovery.notice)
            })
        } else {
            // The stop button label is read from relayStopLabel or stopLabel, following the same
            // relay flag used for the intent above.
            builder.addAction(0, prefs.getString(
                if (prefs.getBoolean("relayEnabled", false)) "relayStopLabel" else "stopLabel",
                "NoNetChat"
            ) ?: "NoNetChat", stopIntent)
        }
        return builder.build()
    }

    /**
     * Returns true only when a vibration was actually issued. For example, a pattern that differs
     * from DeviceState's returns false before any system service is queried.
     */
    @JvmStatic
    fun vibrateIfAllowed(context: Context, activity: Activity?, key: String?, channelId: String?, pattern: LongArray?): Boolean {
        val expectedPattern = DeviceState.vibrationPattern(key, channelId)
        // contentEquals compares the arrays element by element, so a null or differently ordered
        // caller pattern never matches.
        if (expectedPattern == null || !expectedPattern.contentEquals(pattern)) return false
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // Below API 26 the channel stays null and the channel checks further down count as passed.
        // On 26 and later, an unknown channelId also yields null, and those checks then fail.
        val channel = if (Build.VERSION.SDK_INT >= 26) notificationManager.getNotificationChannel(channelId) else null
        // A null activity, or one without window focus, counts as not in the foreground, which
        // blocks the vibration.
        val foreground = activity?.hasWindowFocus() == true && !activity.isFinishing && !activity.isDestroyed
        val eligible = context.getSharedPreferences("nonet_discovery", Context.MODE_PRIVATE).getBoolean("eligible", false) &&
            !DeviceState.isFeedbackBlocked(context) && !DeviceState.isFeedbackSuppressed(context)
        val locked = keyguardManager.isKeyguardLocked
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so it counts as granted on
        // earlier versions.
        val permissionMissing = Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) != PackageManager.PERMISSION_GRANTED
        val systemAllowsNotifications = NotificationManagerCompat.from(context).areNotificationsEnabled()
        val audible = audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT
        // Only INTERRUPTION_FILTER_ALL passes, so any Do Not Disturb level blocks the vibration.
        val interruptionsAllowed = notificationManager.currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALL
        val channelImportanceFeedback = Build.VERSION.SDK_INT < 26 || channel?.importance?.let { it >= NotificationManager.IMPORTANCE_DEFAULT } == true
        val channelVibrationFeedback = Build.VERSION.SDK_INT < 26 || channel?.shouldVibrate() == true
        if (!foreground || !eligible || locked || permissionMissing || !systemAllowsNotifications ||
            !audible || !interruptionsAllowed || !channelImportanceFeedback || !channelVibrationFeedback
        ) return false
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (!vibrator.hasVibrator()) return false
        // On API 26 and later, a vibration pattern set on the channel overrides the expected one.
        // Otherwise the matched expected pattern is used.
        val effectivePattern = if (Build.VERSION.SDK_INT >= 26) channel?.vibrationPattern ?: expectedPattern else expectedPattern
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        if (Build.VERSION.SDK_INT >= 26) {
            // A repeat index of -1 plays the waveform once and does not loop it.
            vibrator.vibrate(VibrationEffect.createWaveform(effectivePattern, -1), attributes)
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(effectivePattern, -1, attributes)
        }
        return true
    }
}
