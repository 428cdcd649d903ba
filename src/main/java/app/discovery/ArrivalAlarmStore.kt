/*
 * Keeps one arrival check-in alarm per 64-character lowercase hex key in private shared
 * preferences, each stored as JSON holding a revision, boot count, elapsed-realtime deadline,
 * saved remaining time, an emitted flag and the notification texts. scheduleArrival validates
 * input, writes the entry and arms a wake-up broadcast to ArrivalAlarmReceiver. fireAlarm takes
 * the revision and key that broadcast carries and either re-arms the alarm or posts the
 * notification and marks the entry emitted. rescheduleAll re-arms every entry, and the cancel
 * methods remove alarms, notifications and entries together, all under the shared companion lock.
 */
package app.discovery

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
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
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern

internal class ArrivalAlarmStore(
    private val context: Context
) {
    /**
     * Values are JSON strings written by saveEntry; the loops below skip any other value type.
     */
    private val prefs = context.getSharedPreferences(
        "nonet_arrival_alarms",
        Context.MODE_PRIVATE
    )
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Not synchronized itself; every caller here holds lock. Emitted entries are never armed.
     * ELAPSED_REALTIME_WAKEUP compares deadlineElapsed with SystemClock.elapsedRealtime, which
     * restarts at boot, so a stored deadline only holds for the boot recorded beside it.
     */
    fun scheduleAlarm(key: String, deadline: ArrivalDeadline) {
        if (deadline.emitted) {
            return
        }
        // All keys share request code 0. The per-key data URI from buildDueIntent keeps their
        // PendingIntents apart, because intent matching ignores extras. FLAG_UPDATE_CURRENT
        // therefore replaces the earlier alarm for the same key and rewrites its revision extra.
        val pending = PendingIntent.getBroadcast(
            context,
            0,
            buildDueIntent(deadline.revision, key),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.setAndAllowWhileIdle(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            deadline.deadlineElapsed,
            pending
        )
    }

    /**
     * Removes everything tied to one key: the pending alarm, notifications under both tag forms
     * with id 1, NotificationController's journey notifications and the stored entry. Throws if
     * the key is malformed or the preference write fails.
     */
    fun cancelAlarm(key: String) {
        synchronized(lock) {
            checkJourneyId(key)
            // Revision 0 is enough to find the alarm because extras play no part in matching;
            // FLAG_NO_CREATE gives null when no alarm exists, so nothing is created just to be
            // cancelled.
            PendingIntent.getBroadcast(
                context,
                0,
                buildDueIntent(0, key),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )?.let { pending ->
                alarmManager.cancel(pending)
                pending.cancel()
            }
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .cancel(key, 1)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .cancel("nonet:journey:$key", 1)
            NotificationController(context).cancelNotifications("journey", key, null)
            check(prefs.edit().remove(key).commit()) { "Could not remove arrival alarm" }
        }
    }

    fun cancelAll() {
        synchronized(lock) {
            val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Only well-formed keys get their alarm and notifications cancelled, but the clear
            // below drops every entry whatever its key.
            prefs.all.keys.filter { it.matches(Regex("^[0-9a-f]{64}$")) }.forEach { key ->
                PendingIntent.getBroadcast(
                    context,
                    0,
                    buildDueIntent(0, key),
                    PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
                )?.let { pending ->
                    alarmManager.cancel(pending)
                    pending.cancel()
                }
                notifications.cancel(key, 1)
                notifications.cancel("nonet:journey:$key", 1)
                NotificationController(context).cancelNotifications("journey", key, null)
            }
            check(prefs.edit().clear().commit()) { "Could not clear arrival alarms" }
        }
    }

    /**
     * Returns without effect when the device is restricted, the entry is missing, it was already
     * emitted, or the revision differs, for example an alarm carrying 2 after the entry moved to
     * 3.
     */
    fun fireAlarm(revision: Int, key: String) {
        synchronized(lock) {
            if (DeviceState.isRestricted(context)) {
                return
            }
            checkJourneyId(key)
            val raw = prefs.getString(key, null) ?: return
            val (deadline, payload) = parseEntry(raw)
            if (deadline.revision != revision || deadline.emitted) {
                return
            }
            // rearmAt recomputes the deadline for the current boot and clock; a positive
            // savedRemaining means time is still left, so that time is stored and armed again
            // instead of notifying.
            val rearmed = deadline.rearmAt(getBootCount(), SystemClock.elapsedRealtime())
            if (rearmed.savedRemaining > 0) {
                saveEntry(key, rearmed, payload)
                scheduleAlarm(key, rearmed)
                return
            }
            // Without permission, or with notifications switched off, the entry stays unemitted
            // and so stays eligible for rescheduleAll.
            if (!canPostNotifications()) {
                return
            }
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Runs on every fire; recreating an existing channel only refreshes its name and
                // description and keeps the importance the user set.
                notificationManager.createNotificationChannel(
                    NotificationChannel(
                        "arrival_check_in",
                        payload.getString("channelName"),
                        NotificationManager.IMPORTANCE_HIGH
                    ).apply {
                        description = payload.getString("channelDescription")
                        lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                        enableVibration(true)
                        vibrationPattern = DeviceState.vibrationPattern(
                            "alert",
                            "area_alert_channel_id"
                        )
                    }
                )
            }
            // A stored presentation goes to NotificationController instead of the built-in
            // notification, and the entry is marked emitted the same way.
            val presentation = payload.optJSONObject("presentation")
            if (presentation != null) {
                NotificationController(context).postNotification(
                    NotificationController.toPlainValue(presentation) as Map<*, *>
                )
                saveEntry(
                    key,
                    rearmed.copy(emitted = true),
                    payload
                )
                return
            }
            // Tapping opens the launch activity; content stays null if the package has none,
            // leaving the notification with no tap action.
            val content = context.packageManager
                .getLaunchIntentForPackage(context.packageName)?.let { launch ->
                    PendingIntent.getActivity(
                        context,
                        0,
                        launch,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                }
            // Shown on a secure lock screen in place of the private title and body.
            val generic = NotificationCompat.Builder(context, "arrival_check_in").also { builder ->
                builder.setSmallIcon(R.drawable.ic_stat_nonetchat)
                builder.setContentTitle("NoNetChat")
            }.build()
            // Tag is the key and id is 1, matching what cancelAlarm and cancelAll remove.
            notificationManager.notify(
                key,
                1,
                NotificationCompat.Builder(context, "arrival_check_in").also { builder ->
                    builder.setSmallIcon(R.drawable.ic_stat_nonetchat)
                    builder.setContentTitle(payload.getString("title"))
                    builder.setContentText(payload.getString("body"))
                    builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    builder.setPublicVersion(generic)
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH)
                    builder.setAutoCancel(true)
                    builder.setOnlyAlertOnce(true)
                    builder.setContentIntent(content)
                }.build()
            )
            // Marking emitted turns repeat deliveries of this revision into no-ops and keeps
            // scheduleAlarm from arming it again.
            saveEntry(
                key,
                rearmed.copy(emitted = true),
                payload
            )
        }
    }

    fun getBootCount(): Int = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1)
    /**
     * The data URI gives each key its own PendingIntent; the revision extra lets fireAlarm drop
     * stale alarms.
     */
    fun buildDueIntent(revision: Int, key: String): Intent = Intent(
        context,
        ArrivalAlarmReceiver::class.java
    )
        .setAction("fr.talremex.nonetchat.ARRIVAL_DUE")
        .setData(Uri.parse("nonetchat:arrival/$key"))
        .putExtra("key", key)
        .putExtra("revision", revision)

    /**
     * Below Android 13 no runtime permission exists, so only the app-level enabled switch counts.
     */
    fun canPostNotifications(): Boolean {
        val permitted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
        return permitted && NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * Ownership is the presentation's owner when its context scope is journey, or the stored
     * journeyOwner. cancelAlarm takes lock again, which the reentrant JVM monitor allows.
     */
    fun cancelForOwner(owner: String, exceptKey: String?) {
        synchronized(lock) {
            prefs.all.forEach { (key, raw) ->
                if (key == exceptKey || raw !is String) {
                    return@forEach
                }
                try {
                    val json = JSONObject(raw)
                    val presentationOwner = json.optJSONObject("presentation")
                        ?.takeIf { it.optJSONObject("context")?.optString("scope") == "journey" }
                        ?.optString("owner")
                    val journeyOwner = json.optString("journeyOwner").takeIf { it.isNotEmpty() }
                    if (owner == presentationOwner || owner == journeyOwner) {
                        cancelAlarm(key)
                    }
                } catch (e: Exception) {
                    // Entries that cannot be read or cancelled are skipped.
                }
            }
        }
    }

    /**
     * Null when there is no entry or its revision differs; otherwise the remaining time against
     * the current boot count and clock.
     */
    fun getRemainingTime(revision: Int, key: String): Long? {
        synchronized(lock) {
            checkJourneyId(key)
            val raw = prefs.getString(key, null) ?: return null
            val deadline = parseEntry(raw).first
            return deadline.takeIf { it.revision == revision }
                ?.remainingMillis(getBootCount(), SystemClock.elapsedRealtime())
        }
    }

    /**
     * Re-arms each entry against the current boot count and clock and saves the result. Emitted
     * entries are saved but not armed, and one unreadable entry does not stop the rest.
     */
    fun rescheduleAll() {
        synchronized(lock) {
            if (DeviceState.isRestricted(context)) {
                return
            }
            prefs.all.forEach { (key, raw) ->
                if (raw !is String) {
                    return@forEach
                }
                try {
                    checkJourneyId(key)
                    val (deadline, payload) = parseEntry(raw)
                    val rearmed = deadline.rearmAt(getBootCount(), SystemClock.elapsedRealtime())
                    saveEntry(key, rearmed, payload)
                    scheduleAlarm(key, rearmed)
                } catch (e: Exception) {
                    // Entries that cannot be read or rescheduled are skipped.
                }
            }
        }
    }

    /**
     * The payload must hold every requiredKeys text, or getString throws. commit writes
     * synchronously, and a failed write throws IllegalStateException.
     */
    fun saveEntry(key: String, deadline: ArrivalDeadline, payload: JSONObject) {
        val entry = JSONObject()
            .put("revision", deadline.revision)
            .put("boot", deadline.boot)
            .put("deadline", deadline.deadlineElapsed)
            .put("remaining", deadline.savedRemaining)
            .put("emitted", deadline.emitted)
        requiredKeys.forEach { entry.put(it, payload.getString(it)) }
        payload.optJSONObject("presentation")?.let { entry.put("presentation", it) }
        if (payload.has("journeyOwner")) {
            entry.put("journeyOwner", payload.getString("journeyOwner"))
        }
        check(prefs.edit().putString(key, entry.toString()).commit()) {
            "Could not save arrival alarm"
        }
    }

    companion object {
        /**
         * Lives in the companion, so separate stores over the same preferences file still
         * serialize.
         */
        @JvmField
        val lock = Any()
        val requiredKeys =
            listOf("title", "body", "channelName", "channelDescription")

        @JvmField
        val executor: ExecutorService = Executors.newSingleThreadExecutor(
            NamedThreadFactory(0)
        )

        /**
         * Returns canPostNotifications when the entry is written, and true when an older revision
         * is ignored.
         */
        @JvmStatic
        fun scheduleArrival(
            store: ArrivalAlarmStore,
            hashHex: String,
            revision: Int,
            remainingMillis: Long,
            title: String,
            body: String,
            channelName: String,
            channelDescription: String,
            platformContext: JSONObject?
        ): Boolean = synchronized(lock) {
            checkJourneyId(hashHex)
            require(revision >= 0)
            require(remainingMillis in 0..87_300_000L)
            val payload = JSONObject()
                .put("title", title)
                .put("body", body)
                .put("channelName", channelName)
                .put("channelDescription", channelDescription)
            requiredKeys.forEach { require(payload.getString(it).length in 1..500) }
            val current = store.prefs.getString(hashHex, null)?.let { parseEntry(it).first }
            if (platformContext != null) {
                require(
                    platformContext.toString().toByteArray(Charsets.UTF_8).size <= 32_768
                )
                payload.put("presentation", platformContext)
            }
            // The 1,000-entry cap applies only to new keys.
            if (current == null && store.prefs.all.size >= 1_000) {
                throw IllegalStateException("Arrival alarm capacity reached")
            }
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val deadline = if (current != null) {
                val boot = store.getBootCount()
                // A lower revision keeps the stored deadline unsaved; an equal one keeps its
                // timer, re-arms it and takes the new texts; a higher one starts a fresh countdown
                // of remainingMillis.
                when {
                    revision < current.revision -> current
                    revision == current.revision -> current.rearmAt(boot, elapsedRealtime)
                    else -> {
                        // remainingMillis is at most 87,300,000 ms (24 h 15 min), so this bound
                        // keeps the sum below from overflowing.
                        require(elapsedRealtime in 0..Long.MAX_VALUE - 87_300_000L)
                        ArrivalDeadline(revision, boot, elapsedRealtime + remainingMillis, remainingMillis, false)
                    }
                }
            } else {
                val boot = store.getBootCount()
                require(elapsedRealtime in 0..Long.MAX_VALUE - 87_300_000L)
                ArrivalDeadline(revision, boot, elapsedRealtime + remainingMillis, remainingMillis, false)
            }
            if (current == null || revision >= current.revision) {
                store.saveEntry(hashHex, deadline, payload)
                store.scheduleAlarm(hashHex, deadline)
                return@synchronized store.canPostNotifications()
            }
            true
        }

        /**
         * Throws on a missing field, out-of-range number, or a required text that is empty or over
         * 500 characters; the looping callers catch this and skip the entry.
         */
        fun parseEntry(raw: String): Pair<ArrivalDeadline, JSONObject> {
            val json = JSONObject(raw)
            val deadline = ArrivalDeadline(
                json.getInt("revision"),
                json.getInt("boot"),
                json.getLong("deadline"),
                json.getLong("remaining"),
                json.getBoolean("emitted")
            )
            require(
                deadline.revision >= 0 &&
                    deadline.deadlineElapsed >= 0 &&
                    deadline.savedRemaining in 0..87_300_000L
            )
            requiredKeys.forEach { require(json.getString(it).length in 1..500) }
            return deadline to json
        }

        fun checkJourneyId(value: String) {
            require(Pattern.compile("^[0-9a-f]{64}$").matcher(value).matches())
        }
    }
}

/**
 * ArrivalDeadline is a Java class, so it has no generated copy; this gives the store the one copy
 * it makes, with only emitted changed.
 */
internal fun ArrivalDeadline.copy(emitted: Boolean = this.emitted): ArrivalDeadline =
    ArrivalDeadline(revision, boot, deadlineElapsed, savedRemaining, emitted)
