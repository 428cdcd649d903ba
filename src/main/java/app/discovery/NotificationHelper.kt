/*
 * Holds two notification helpers that both read the same private preferences file. One vibrates by
 * hand for a given body and channel, but only when the app is focused, the device and channel
 * allow it, and the "eligible" flag is set. The other builds the ongoing notification for the
 * discovery service. Its title, body and stop label come from preferences, and relay texts and a
 * relay stop action are chosen when relayEnabled is set.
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
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.discovery.ProxyRecordingUtils as VibrationPatterns
import fr.talremex.nonetchat.DiscoveryService
import fr.talremex.nonetchat.MainActivity
import fr.talremex.nonetchat.R

internal object NotificationHelper {
    /**
     * Vibre selon le motif du canal natif lorsque l'application est au premier plan
     * et que l'appareil comme le canal autorisent la vibration.
     */
    fun vibrateIfEligible(
        context: Context,
        activity: Activity?,
        body: String,
        channelId: String,
        pattern: LongArray,
    ): Boolean {
        // Nothing happens unless ProxyRecordingUtils (imported as VibrationPatterns) gives a
        // pattern for this body and channel that equals the given pattern element by element.
        val expected = VibrationPatterns.getChannelVibration(body, channelId) ?: return false
        if (!expected.contentEquals(pattern)) return false
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val sdkInt = Build.VERSION.SDK_INT
        // Channels exist from API 26. Below that, channel stays null and the channel checks pass.
        val channel = if (sdkInt >= Build.VERSION_CODES.O) {
            notificationManager.getNotificationChannel(channelId)
        } else {
            null
        }
        // Foreground means a non-null activity that holds window focus and is neither finishing
        // nor destroyed.
        val foreground = activity != null &&
            activity.hasWindowFocus() &&
            !activity.isFinishing &&
            !activity.isDestroyed
        val prefs = context.getSharedPreferences("nonet_discovery", Context.MODE_PRIVATE)
        val eligible = prefs.getBoolean("eligible", false)
        // All of these are needed: the keyguard is unlocked, POST_NOTIFICATIONS is granted on API
        // 33 and later, notifications are enabled for the app, the ringer is not silent and the
        // interruption filter is ALL, so any Do Not Disturb mode blocks it.
        val unlocked = !keyguardManager.isKeyguardLocked &&
            (sdkInt < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS,
                ) == PackageManager.PERMISSION_GRANTED) &&
            NotificationManagerCompat.from(context).areNotificationsEnabled() &&
            audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT &&
            notificationManager.currentInterruptionFilter ==
                NotificationManager.INTERRUPTION_FILTER_ALL
        // On API 26 and later, the channel must exist, have at least default importance and have
        // vibration turned on.
        val channelAccepted = sdkInt < Build.VERSION_CODES.O ||
            (channel != null &&
                channel.importance >= NotificationManager.IMPORTANCE_DEFAULT &&
                channel.shouldVibrate())
        if (!foreground || !eligible || !unlocked || !channelAccepted) return false
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (!vibrator.hasVibrator()) return false
        // The channel's own pattern wins when it has one; otherwise the checked pattern is used.
        val effectivePattern =
            if (sdkInt >= Build.VERSION_CODES.O) channel?.vibrationPattern ?: pattern else pattern
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        // A repeat index of -1 plays the waveform once, tagged as notification sonification.
        if (sdkInt >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(effectivePattern, -1), attributes)
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(effectivePattern, -1, attributes)
        }
        return true
    }

    /**
     * Recreates the low-importance channel on each call. On API 26 and later, creating an existing
     * channel only updates its name, so a changed serviceTitle renames it.
     */
    fun buildServiceNotification(context: Context): Notification {
        val prefs = context.getSharedPreferences("nonet_discovery", Context.MODE_PRIVATE)
        val serviceTitle = prefs.getString("serviceTitle", "NoNetChat") ?: "NoNetChat"
        val relayEnabled = prefs.getBoolean("relayEnabled", false)
        // relayEnabled switches the body key here, and below it also picks the stop action and its
        // label.
        val serviceBody = prefs.getString(
            if (relayEnabled) "relayBody" else "serviceBody",
            "NoNetChat",
        ) ?: "NoNetChat"
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "nonetchat_service_foreground_discovery",
                    serviceTitle,
                    NotificationManager.IMPORTANCE_LOW,
                ),
            )
        }
        // Tapping opens MainActivity. FLAG_UPDATE_CURRENT updates the extras of an existing
        // matching PendingIntent, and FLAG_IMMUTABLE stops others from filling it in.
        val openIntent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // The stop button sends DiscoveryService an action chosen by relayEnabled.
        val stopIntent = PendingIntent.getService(
            context,
            1,
            Intent(context, DiscoveryService::class.java).setAction(
                if (relayEnabled) "fr.example.nonetchat.STOP_RELAY" else "fr.example.nonetchat.STOP_DISCOVERY",
            ),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notificationBuilder = NotificationCompat.Builder(context, "nonetchat_service_foreground_discovery")
        notificationBuilder.setLocalOnly(true)
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_nonetchat)
        notificationBuilder.setContentTitle(serviceTitle)
        notificationBuilder.setContentText(serviceBody)
        notificationBuilder.setContentIntent(openIntent)
        // Ongoing and alert-once keep the notification from being swiped away or alerting again
        // when it is rebuilt.
        notificationBuilder.setOngoing(true)
        notificationBuilder.setOnlyAlertOnce(true)
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW)
        val stopLabel = when {
            relayEnabled -> prefs.getString("relayStopLabel", "NoNetChat")
            else -> prefs.getString("stopLabel", "NoNetChat")
        } ?: "NoNetChat"
        // An icon of 0 adds the action with no icon.
        notificationBuilder.addAction(0, stopLabel, stopIntent)
        return notificationBuilder.build()
    }
}
