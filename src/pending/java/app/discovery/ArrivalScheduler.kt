/*
 * Keeps one arrival alarm per key as a JSON string in private preferences and arms an
 * elapsed-realtime broadcast alarm for it. register validates input and decides, by revision,
 * whether to keep, advance or replace the stored deadline. onDue runs when the alarm fires: it
 * reschedules if time remains, and otherwise posts the notification once and marks the entry
 * emitted. rescheduleAll re-arms every stored entry, and the cancel methods remove alarms,
 * notifications and entries. Every public method holds the shared companion lock, so reads and
 * writes of the preferences never interleave.
 */
package app.discovery

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import fr.talremex.nonetchat.ArrivalAlarmReceiver
import fr.talremex.nonetchat.R
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern
import org.json.JSONObject

class ArrivalScheduler(private val context: Context) {
    /**
     * Each key maps to a JSON object with revision, boot, deadline, remaining, emitted, the four
     * text fields and an optional presentation, as written by save.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("nonet_arrival_alarms", Context.MODE_PRIVATE)
    private val alarmManager =
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Stores or updates the alarm for [key]. Returns whether notifications can
     * currently be shown; an older revision leaves the stored alarm untouched
     * and returns true.
     */
    fun register(
        key: String,
        revision: Int,
        dueInMillis: Long,
        title: String,
        body: String,
        channel: String,
        channelDescription: String,
        presentation: JSONObject?
    ): Boolean {
        synchronized(lock) {
            // Keys must be exactly 64 lowercase hex characters, and the same check guards onDue,
            // cancel and remainingTime.
            require(KEY_PATTERN.matcher(key).matches())
            require(revision >= 0 && dueInMillis in 0L..MAX_ARRIVAL_DELAY_MS)
            val text = JSONObject()
                .put("title", title)
                .put("body", body)
                .put("channelName", channel)
                .put("channelDescription", channelDescription)
            // Each text field must have 1 to 500 characters, so an empty title or body fails here
            // with IllegalArgumentException.
            REQUIRED_TEXT.forEach { field ->
                require(text.getString(field).length in 1..500)
            }
            // A malformed stored entry makes parseAlarm throw, and register then fails rather than
            // overwriting it.
            val current = prefs.getString(key, null)?.let { parseAlarm(it) }?.first
            presentation?.let {
                // The limit counts UTF-8 bytes of the serialized presentation, not characters.
                require(it.toString().toByteArray(Charsets.UTF_8).size <= MAX_BRIDGE_BYTES)
                text.put("presentation", it)
            }
            // The capacity check applies only to new keys, and it counts every preference entry,
            // including any whose key does not match the pattern.
            if (current == null && prefs.all.size >= MAX_ALARMS) error("Arrival alarm capacity reached")
            val nextElapsed = SystemClock.elapsedRealtime()
            val nextBoot = getBootCount()
            // Example with revision 3 stored: registering 2 keeps the stored deadline and returns
            // true; registering 3 advances the stored deadline and saves the new text; registering
            // 4 with elapsed 10_000 and dueInMillis 5_000 stores a fresh deadline of 15_000.
            val alarm =
                if (current != null && revision < current.revision) {
                    current
                } else if (current != null && revision == current.revision) {
                    current.advance(nextBoot, nextElapsed)
                } else {
                    // Since dueInMillis is at most MAX_ARRIVAL_DELAY_MS, this bound keeps
                    // nextElapsed + dueInMillis from overflowing Long.
                    require(nextElapsed in 0L..Long.MAX_VALUE - MAX_ARRIVAL_DELAY_MS)
                    ArrivalDeadline(revision, nextBoot, nextElapsed + dueInMillis, dueInMillis, false)
                }
            var deliverable = true
            if (current == null || revision >= current.revision) {
                save(key, alarm, text)
                schedule(key, alarm)
                // The result reports whether notifications are allowed now. The alarm is stored
                // and armed even when they are not.
                deliverable = canNotify()
            }
            return deliverable
        }
    }

    fun onDue(revision: Int, key: String) {
        synchronized(lock) {
            require(KEY_PATTERN.matcher(key).matches())
            val encoded = prefs.getString(key, null) ?: return
            val (alarm, text) = parseAlarm(encoded)
            // A firing for an older revision, or for an alarm already shown, is dropped.
            if (alarm.revision != revision || alarm.emitted) return
            val next = alarm.advance(getBootCount(), SystemClock.elapsedRealtime())
            // If time remains after advance, the alarm is saved and armed again instead of being
            // shown.
            if (next.remainingMillis > 0L) {
                save(key, next, text)
                schedule(key, next)
                return
            }
            // The entry is not marked emitted here, so a later firing can still show it once
            // notifications are allowed.
            if (!canNotify()) return

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel with an existing ID updates its name and description, so calling
            // this on every firing is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    CHANNEL_ID,
                    text.getString("channelName"),
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.description = text.getString("channelDescription")
                channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                channel.enableVibration(true)
                channel.vibrationPattern = VibrationPatterns.getChannelVibration("alert", "area_alert_channel_id")
                manager.createNotificationChannel(channel)
            }
            // If a presentation is stored, NotificationBridge posts it and the default
            // notification below is skipped.
            text.optJSONObject("presentation")?.let {
                NotificationBridge(context).postNotification(NotificationBridge.jsonToJava(it) as Map<*, *>)
                // Mark the alarm emitted so it is not shown again.
                save(key, next.copy(emitted = true), text)
                return
            }

            val launch =
                context.packageManager.getLaunchIntentForPackage(context.packageName)
                    ?.let { PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE) }
            val publicVersion = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("NoNetChat")
                .build()
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(text.getString("title"))
                .setContentText(text.getString("body"))
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPublicVersion(publicVersion)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(launch)
                .build()
            // The notification is tagged with the key, so each key has its own notification under
            // the shared NOTIFICATION_ID.
            manager.notify(key, NOTIFICATION_ID, notification)
            save(key, next.copy(emitted = true), text)
        }
    }

    /** Cancel a removed event and every notification it may have posted. */
    fun cancel(key: String) {
        synchronized(lock) {
            require(KEY_PATTERN.matcher(key).matches())
            // PendingIntent matching ignores extras, so revision 0 finds the alarm whatever
            // revision armed it. FLAG_NO_CREATE returns null instead of creating an intent just to
            // cancel it.
            val pending = PendingIntent.getBroadcast(
                context, 0, buildIntent(0, key),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )
            if (pending != null) {
                alarmManager.cancel(pending)
                pending.cancel()
            }
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .cancel(key, NOTIFICATION_ID)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .cancel("nonet:journey:$key", NOTIFICATION_ID)
            NotificationBridge(context).cancelEndedNotifications("journey", key, null)
            // commit writes synchronously, and a failed write throws IllegalStateException after
            // the alarm and notifications are already gone.
            check(prefs.edit().remove(key).commit()) { "Could not remove arrival alarm" }
        }
    }

    /** Cancel all due alarms and posted arrival notices, then clear every entry. */
    fun cancelAll() {
        synchronized(lock) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Only keys matching the pattern get their alarms and notifications cancelled, but
            // clear below removes every entry.
            prefs.all.keys.filter { KEY_PATTERN.matcher(it).matches() }.forEach { key ->
                val pending = PendingIntent.getBroadcast(
                    context, 0, buildIntent(0, key),
                    PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
                )
                if (pending != null) {
                    alarmManager.cancel(pending)
                    pending.cancel()
                }
                manager.cancel(key, NOTIFICATION_ID)
                manager.cancel("nonet:journey:$key", NOTIFICATION_ID)
                NotificationBridge(context).cancelEndedNotifications("journey", key, null)
            }
            check(prefs.edit().clear().commit()) { "Could not clear arrival alarms" }
        }
    }

    /**
     * Cancel every journey alarm whose presentation belongs to [ownerToken],
     * except [excludedKey]. Entries that fail to parse or cancel are skipped.
     */
    fun cancelJourneysOwnedBy(ownerToken: String, excludedKey: String) {
        synchronized(lock) {
            prefs.all.entries.filter { it.key != excludedKey }.forEach { (key, value) ->
                val encoded = value as? String ?: return@forEach
                try {
                    val presentation = JSONObject(encoded).optJSONObject("presentation") ?: return@forEach
                    if (presentation.optString("owner") == ownerToken &&
                        presentation.optJSONObject("context")?.optString("scope") == "journey"
                    ) {
                        // cancel re-enters the same lock, which JVM monitors allow. A key that
                        // fails the pattern check throws, and the catch below skips it.
                        cancel(key)
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    /** Remaining delay of the alarm for [key], or null when it is absent or has another revision. */
    fun remainingTime(revision: Int, key: String): Long? {
        synchronized(lock) {
            require(KEY_PATTERN.matcher(key).matches())
            val alarm = prefs.getString(key, null)?.let { parseAlarm(it) }?.first ?: return null
            // Returns null when the stored revision differs from the requested one.
            return alarm.takeIf { it.revision == revision }
                ?.remainingAt(getBootCount(), SystemClock.elapsedRealtime())
        }
    }

    /** Rebase every pending process-relative delay to this boot before alarms are set. */
    fun rescheduleAll() {
        synchronized(lock) {
            prefs.all.forEach { (key, value) ->
                val encoded = value as? String ?: return@forEach
                try {
                    require(KEY_PATTERN.matcher(key).matches())
                    val (alarm, text) = parseAlarm(encoded)
                    // Each entry is advanced to the current boot count and elapsed time before it
                    // is saved and armed again.
                    val current = alarm.advance(getBootCount(), SystemClock.elapsedRealtime())
                    save(key, current, text)
                    schedule(key, current)
                } catch (_: Exception) {
                    // A malformed entry must not stop the others from being rescheduled.
                }
            }
        }
    }

    /**
     * Parsing reads the fields before validating them, so a missing field throws JSONException and
     * a value out of range throws IllegalArgumentException. The returned JSON is the whole stored
     * object, which also carries the presentation.
     */
    private fun parseAlarm(encoded: String): Pair<ArrivalDeadline, JSONObject> {
        val stored = JSONObject(encoded)
        val revision = stored.getInt("revision")
        val boot = stored.getInt("boot")
        val deadline = stored.getLong("deadline")
        val remaining = stored.getLong("remaining")
        val alarm = ArrivalDeadline(revision, boot, deadline, remaining, stored.getBoolean("emitted"))
        require(revision >= 0 && deadline >= 0L && remaining in 0L..MAX_ARRIVAL_DELAY_MS)
        REQUIRED_TEXT.forEach { field ->
            require(stored.getString(field).length in 1..500)
        }
        return alarm to stored
    }

    private fun schedule(key: String, alarm: ArrivalDeadline) {
        // Emitted alarms are never armed again.
        if (alarm.emitted) return
        // All keys share request code 0; the per-key data URI in buildIntent keeps their
        // PendingIntents apart, and FLAG_UPDATE_CURRENT replaces the revision extra of an existing
        // one.
        val pending = PendingIntent.getBroadcast(
            context, 0, buildIntent(alarm.revision, key),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // ELAPSED_REALTIME_WAKEUP measures the deadline on the elapsed clock, which counts time in
        // sleep, and setAndAllowWhileIdle lets the alarm fire in idle mode.
        alarmManager.setAndAllowWhileIdle(
            AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.deadlineElapsed, pending
        )
    }

    /** Alarm intent for one key; the data URI keeps alarms of different keys apart. */
    private fun buildIntent(revision: Int, key: String): Intent =
        Intent(context, ArrivalAlarmReceiver::class.java)
            .setAction("com.example.nonetchat.ARRIVAL_DUE")
            .setData(Uri.parse("nonetchat:arrival/$key"))
            .putExtra("key", key)
            .putExtra("revision", revision)

    /**
     * The entry is rebuilt from the alarm, the four required text fields and the presentation, so
     * any other field in text is dropped.
     */
    private fun save(key: String, alarm: ArrivalDeadline, text: JSONObject) {
        val stored = JSONObject()
            .put("revision", alarm.revision)
            .put("boot", alarm.boot)
            .put("deadline", alarm.deadlineElapsed)
            .put("remaining", alarm.remainingMillis)
            .put("emitted", alarm.emitted)
        REQUIRED_TEXT.forEach { field -> stored.put(field, text.getString(field)) }
        text.optJSONObject("presentation")?.let { stored.put("presentation", it) }
        check(prefs.edit().putString(key, stored.toString()).commit()) { "Could not save arrival alarm" }
    }

    /**
     * Below API 33 no runtime permission is needed, so only the app-level notification switch
     * counts.
     */
    private fun canNotify(): Boolean =
        (
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
            ) && NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** Device boot count, or -1 when unavailable. */
    private fun getBootCount(): Int =
        Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1)

    private companion object {
        // The lock lives in the companion object, so it serializes calls across all
        // ArrivalScheduler instances, not just within one.
        val lock = Any()
        const val MAX_ALARMS = 1_000
        const val MAX_ARRIVAL_DELAY_MS = 87_300_000L
        const val CHANNEL_ID = "arrival_check_in"
        const val NOTIFICATION_ID = 1
        const val MAX_BRIDGE_BYTES = 32_768
        val KEY_PATTERN: Pattern = Pattern.compile("^[0-9a-f]{64}$")
        val REQUIRED_TEXT = listOf("title", "body", "channelName", "channelDescription")
        val ownershipExecutor: ExecutorService =
            Executors.newSingleThreadExecutor { runnable -> Thread(runnable, "arrival-ownership") }
    }
}
