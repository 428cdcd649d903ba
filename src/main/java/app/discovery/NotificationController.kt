package app.discovery

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.content.ContextCompat
import app.discovery.DeviceState as DeviceCapabilities
import app.discovery.NotificationEntry as ActionRecord
import fr.talremex.nonetchat.NotificationActionReceiver
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/** Posts, updates and cancels NoNet system notifications and their stored actions. */
class NotificationController(@JvmField val context: Context) {
    /**
     * Switches the account whose notifications this controller manages. Calling it with the owner
     * already stored does nothing, so repeated calls never clear the shade. Otherwise every active
     * notification tagged "nonet:" is cancelled before the new owner is written, so the previous
     * owner's notifications are gone by the time getOwner returns the new value.
     */
    fun setOwner(owner: String) {
        // The owner must be 1 to 128 characters, and no character may sort below a space, which
        // excludes control characters. Any other value throws IllegalArgumentException before
        // anything is cancelled.
        require(owner.length in 1..128 && owner.all { it >= ' ' })
        if (owner == getOwner()) return
        getNotificationManager().activeNotifications.forEach {
            if (it.tag?.startsWith("nonet:") == true) {
                getNotificationManager().cancel(it.tag, it.id)
            }
        }
        // commit() writes synchronously and returns false on failure, and check turns that into an
        // IllegalStateException. The cancellations above are not undone when this throws.
        check(
            context
                .getSharedPreferences("nonet_notification_owner", Context.MODE_PRIVATE)
                .edit()
                .putString("owner", owner)
                .commit(),
        )
    }

    /**
     * Builds one notification from a platform-call argument map and posts it under its (tag, id)
     * pair. Posting again with the same pair replaces the earlier one. It posts only if the
     * argument owner equals the stored owner, the "eligible" flag is set (it defaults to false),
     * and DeviceCapabilities reports neither suspension nor restriction. Failing any of these only
     * logs and returns.
     */
    fun postNotification(arguments: Map<*, *>) {
        val eligible =
            arguments["owner"] == getOwner() &&
                context
                    .getSharedPreferences("nonet_discovery", Context.MODE_PRIVATE)
                    .getBoolean("eligible", false) &&
                !DeviceCapabilities.isNotificationsSuspended(context) &&
                !DeviceCapabilities.isRestricted(context)
        if (!eligible) {
            Log.d("NoNetNotifications", "post suspended: account or eligibility")
            return
        }
        // This is a second gate. It returns without posting when areNotificationsEnabled() reports
        // false, or when, on API 33 and later, the ContextCompat.checkSelfPermission check for
        // POST_NOTIFICATIONS does not return PERMISSION_GRANTED.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled() ||
            (
                Build.VERSION.SDK_INT >= 33 &&
                    ContextCompat.checkSelfPermission(
                        context,
                        android.Manifest.permission.POST_NOTIFICATIONS,
                    ) != android.content.pm.PackageManager.PERMISSION_GRANTED
            )
        ) {
            Log.d("NoNetNotifications", "post suspended: permission")
            return
        }
        // The hard casts in this block throw if a key is missing or has the wrong type. Any Number
        // is accepted for the id and truncated to Int.
        val id = (arguments["id"] as Number).toInt()
        val tag = arguments["tag"] as String
        val channel = arguments["channel"] as String
        val title = arguments["title"] as String
        val body = arguments["body"] as String
        @Suppress("UNCHECKED_CAST")
        val labels = arguments["labels"] as Map<Any, Any>
        // Labels are kept as JSON so buildAction can look up one string per action kind and
        // handleActionIntent can look up "pending". A kind with no label throws JSONException
        // there.
        val labelsJson = JSONObject(labels)
        // The "nonet:" prefix is what setOwner and cancelNotifications filter on, so a tag without
        // it could never be cleared by them.
        require(tag.startsWith("nonet:") && tag.length in 1..256 && title.length <= 500)
        // Kotlin's toByteArray() encodes as UTF-8, so the limit counts bytes, not characters. For
        // example, 8,000 two-byte characters already reach it.
        require(body.toByteArray().size <= 16_000)
        // 2131230841 is the small notification icon resource
        val publicNotification = NotificationCompat.Builder(context, channel).apply {
            setSmallIcon(2131230841)
            setContentTitle("NoNetChat")
        }.build()
        val private =
            NotificationCompat.Builder(context, channel).apply {
                setSmallIcon(2131230841)
                setContentTitle(title)
                setContentText(body)
                setStyle(NotificationCompat.BigTextStyle().bigText(body))
                // private visibility, with the generic public version below
                setVisibility(0)
                setPublicVersion(publicNotification)
                // An absent or non-Boolean value gives false. A missing priority gives 1.
                setLocalOnly((arguments["localOnly"] as? Boolean) == true)
                setPriority((arguments["priority"] as? Number)?.toInt() ?: 1)
                // auto-cancel
                setAutoCancel(true)
                // getLaunchIntentForPackage can return null. In that case the ?.let is skipped and
                // setContentIntent is never called.
                context
                    .packageManager
                    .getLaunchIntentForPackage(context.packageName)
                    ?.apply {
                        action = "SELECT_NOTIFICATION"
                        data =
                            Uri.Builder()
                                .scheme("nonetchat")
                                .authority("notification-open")
                                .appendPath(tag)
                                .build()
                        putExtra("notificationId", id)
                        // A missing or non-String payload is stored as a null extra.
                        putExtra("payload", arguments["payload"] as? String)
                    }
                    ?.let {
                        setContentIntent(
                            PendingIntent.getActivity(
                                context,
                                0,
                                it,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                            ),
                        )
                    }
                // With no timeoutMs the default is 86,400,000 ms, which is 24 hours.
                setTimeoutAfter((arguments["timeoutMs"] as? Number)?.toLong() ?: 86_400_000L)
                extend(NotificationCompat.WearableExtender().apply { setDismissalId(tag) })
            }
        // The nonet_owner stamp lets cancelNotifications and classifyNotification match
        // notifications by account. The generic-preview flag makes classifyNotification skip this
        // notification.
        val extras =
            Bundle().apply {
                putString("nonet_owner", getOwner())
                if (arguments["previewPrivacy"] == "generic") putBoolean("nonet_generic_preview", true)
                // Below API 26 there are no channels, so vibration and sound are set on the
                // notification itself. The "sos" pattern set here is what classifyNotification
                // compares against when channelId is unavailable.
                if (Build.VERSION.SDK_INT < 26) {
                    private.setVibrate(
                        DeviceCapabilities.vibrationPattern(
                            when (channel) {
                                "sos_received_channel_id" -> "sos"
                                "area_alert_channel_id" -> "alert"
                                else -> "message"
                            },
                            channel,
                        ),
                    )
                    private.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                }
            }
        // This local shadows the context property. The Android Context is reached through
        // this.context from here on.
        val context = arguments["context"] as? Map<*, *>
        @Suppress("UNCHECKED_CAST")
        val rawContext = context as? Map<Any, Any>
        val contextJson = rawContext?.let { JSONObject(it) }
        // The message style is added only for a context whose scope is not "journey" and that has
        // no true "sos" flag. getString throws JSONException if the context lacks a "scope" key.
        if (contextJson != null && contextJson.getString("scope") != "journey" && !contextJson.optBoolean("sos")) {
            // A missing or blank sender falls back to the title.
            val sender = (arguments["sender"] as? String)?.ifBlank { null } ?: title
            val style =
                NotificationCompat.MessagingStyle(
                    Person.Builder().apply {
                        setName("NoNetChat")
                        setIcon(null)
                        setUri(null)
                        setKey(null)
                        setBot(false)
                        setImportant(false)
                    }.build(),
                ).also {
                    it.setGroupConversation(contextJson.getString("scope") == "group")
                    it.messages.add(
                        NotificationCompat.MessagingStyle.Message(
                            body,
                            System.currentTimeMillis(),
                            Person.Builder().apply {
                                setName(sender)
                                setIcon(null)
                                setUri(null)
                                setKey(null)
                                setBot(false)
                                setImportant(false)
                            }.build(),
                        ),
                    )
                    // keep at most 25 messages
                    if (it.messages.size > 25) it.messages.removeAt(0)
                    if (contextJson.getString("scope") ==
                        "group"
                    ) {
                        it.setConversationTitle(title)
                    }
                }
            private.setStyle(style)
        }
        // A stored action exists only when a context map was passed. The context's owner must
        // equal the stored owner, otherwise require throws and nothing is posted. A "now" value is
        // also required in that case.
        val action =
            contextJson?.let {
                require(it.getString("owner") == getOwner())
                val now = (arguments["now"] as Number).toLong()
                // A failure in the store is logged with the exception class and the first stack
                // frame under the given package prefix (or null). The notification is then posted
                // without action buttons.
                val token =
                    try {
                        NotificationActionStore(this.context).use { store ->
                            store.insertAction(
                                id,
                                tag,
                                it,
                                labelsJson,
                                now,
                            )
                        }
                    } catch (error: Exception) {
                        val frame =
                            error.stackTrace.firstOrNull {
                                it.className.startsWith("com.example.nonetchat.")
                            }
                        Log.w("NoNetNotifications", "offer: ${error::class.java.simpleName} at $frame")
                        null
                    }
                // The record is re-read by its new token. The !! throws NullPointerException if it
                // cannot be found.
                token?.let { NotificationActionStore(this.context).use { store -> store.findAction(it)!! } }
            }
        // The token extra is how cancelNotifications and refreshNotification later find this
        // notification. Which buttons are added depends on the scope: journey gets confirm and
        // extend, sos gets coming, where and reply, and anything else gets reply and read. Choice
        // lists follow the key order of the JSON objects.
        if (action != null && contextJson != null) {
            extras.putString("nonet_action_token", action.token)
            if (contextJson.getString("scope") == "journey") {
                private.addAction(
                    buildAction(action, "confirm", null),
                )
                private.addAction(
                    buildAction(
                        action,
                        "extend",
                        contextJson.getJSONObject("extensions").keys().asSequence().toList(),
                    ),
                )
            } else if (contextJson.optBoolean("sos")) {
                private.addAction(buildAction(action, "coming", null))
                private.addAction(buildAction(action, "where", null))
                private.addAction(
                    buildAction(
                        action,
                        "reply",
                        contextJson.getJSONObject("choices").keys().asSequence().toList(),
                    ),
                )
            } else {
                private.addAction(
                    buildAction(
                        action,
                        "reply",
                        contextJson.getJSONObject("choices").keys().asSequence().toList(),
                    ),
                )
                private.addAction(buildAction(action, "read", null))
            }
        }
        private.addExtras(extras)
        // notify with the same tag and id replaces any notification already shown for that pair.
        getNotificationManager().notify(tag, id, private.build())
        Log.d("NoNetNotifications", "posted")
    }

    /**
     * Cancels notifications and deletes their stored actions in three modes. "endedContact" and
     * "endedGroup" clear one contact's or group's actions. "public" clears one area alert. Any
     * other method, including null, is passed straight to the store as the scope filter.
     */
    fun cancelNotifications(method: String?, id: String?, tag: String?) {
        if (method == "endedContact" || method == "endedGroup") {
            // Both id and tag must be non-empty and at most 256 characters, otherwise
            // IllegalArgumentException is thrown before anything is removed.
            require(
                !id.isNullOrEmpty() &&
                    id.length <= 256 &&
                    !tag.isNullOrEmpty() &&
                    tag.length <= 256,
            )
            NotificationActionStore(context).use {
                it.removeMatchingActions(
                    getOwner(),
                    if (method == "endedContact") "contact" else "group",
                    id,
                    tag,
                )
            }.let { tokens ->
                getNotificationManager().activeNotifications.forEach { notification ->
                    val extras = notification.notification.extras
                    // In this mode a notification is cancelled only if it carries the current
                    // owner's stamp and one of the tokens just removed. Its tag prefix is not
                    // checked here.
                    if (extras.getString("nonet_owner") == getOwner() &&
                        extras.getString("nonet_action_token") in tokens
                    ) {
                        getNotificationManager().cancel(notification.tag, notification.id)
                    }
                }
            }
            return
        }
        if (method == "public") {
            require(!tag.isNullOrEmpty() && tag.length <= 128)
            // Area alerts always use id 3, matching the "nonet:area:" case in
            // classifyNotification.
            getNotificationManager().cancel("nonet:area:$tag", 3)
            return
        }
        val tokens = NotificationActionStore(context).use {
            it.removeMatchingActions(getOwner(), method, id, tag)
        }
        getNotificationManager().activeNotifications.forEach { notification ->
            val extras = notification.notification.extras
            // Only "nonet:" tags are cancelled. Passing null for all three arguments cancels every
            // notification stamped with the current owner. Otherwise only notifications whose
            // token was just removed from the store are cancelled.
            val shouldCancel =
                notification.tag?.startsWith("nonet:") == true &&
                    (
                        (method == null && id == null && tag == null &&
                            extras.getString("nonet_owner") == getOwner()) ||
                            extras.getString("nonet_action_token") in tokens
                    )
            if (shouldCancel) {
                getNotificationManager().cancel(notification.tag, notification.id)
            }
        }
    }

    /**
     * Returns the current owner's pending actions at time now as plain maps. The JSON context is
     * converted with toPlainValue because the standard Flutter codec carries Maps and Lists but
     * not JSONObject.
     */
    fun loadActions(now: Long): List<Map<String, Any?>> =
        NotificationActionStore(context).use {
            it.listPendingActions(now, getOwner()).map { action -> action as ActionRecord
                mapOf(
                    "token" to action.token,
                    "kind" to action.kind,
                    "input" to action.input,
                    "gestureAt" to action.gestureAt,
                    "context" to action.context.toPlainValue(),
                )
            }
        }

    /**
     * Wipes all local notification state. If any of the database file, its -journal, -wal or -shm
     * files survives deletion, this throws "Notification database remains". Because of that, a
     * failing check leaves notifications posted: cancelAll runs only after every file and the
     * owner preferences have been cleared.
     */
    fun clearAll() {
        val database = context.getDatabasePath("nonet_notification_actions.db")
        context.deleteDatabase("nonet_notification_actions.db")
        listOf("", "-journal", "-wal", "-shm").forEach {
            check(DeviceCapabilities.ensureDeleted(File("${database.path}$it"))) {
                "Notification database remains"
            }
        }
        val owner = context.getSharedPreferences("nonet_notification_owner", Context.MODE_PRIVATE)
        // The check requires both a successful commit and an empty preferences map afterwards.
        // After this, getOwner returns an empty string.
        check(owner.edit().clear().commit() && owner.all.isEmpty())
        getNotificationManager().cancelAll()
    }

    /**
     * Hides private content for the current owner. Private notifications are cancelled, and SOS
     * ones are reposted under the same tag and id with the caller's generic title and body. It
     * then waits up to one second for the shade to reflect this. It returns true only once no
     * classifiable notification remains and every replaced key shows the generic flag.
     */
    fun replaceOwnedNotifications(
        owner: String,
        title: String,
        body: String,
    ): Boolean {
        require(owner.isNotEmpty() && owner == getOwner())
        require(title.length in 1..500 && body.length in 1..500)
        // When notifications are suspended it reports false without touching anything.
        if (DeviceCapabilities.isNotificationsSuspended(context)) return false
        val replaced = linkedSetOf<String>()
        getNotificationManager()
            .activeNotifications
            .forEach { notification ->
                when (classifyNotification(notification, owner)) {
                    NotificationKind.PRIVATE -> {
                        getNotificationManager().cancel(notification.tag, notification.id)
                    }

                    NotificationKind.SOS -> {
                        val source = notification.notification
                        val extras =
                            Bundle().apply {
                                putString("nonet_owner", owner)
                                putBoolean("nonet_generic_preview", true)
                            }
                        val replacement =
                            NotificationCompat.Builder(context, "sos_received_channel_id")
                                .apply {
                                    setSmallIcon(2131230841)
                                    setContentTitle(title)
                                    setContentText(body)
                                    setVisibility(0)
                                    setSilent(true)
                                    // only alert once, auto-cancel
                                    setOnlyAlertOnce(true)
                                    setAutoCancel(true)
                                    // The replacement reuses the source's tap intent and
                                    // timestamp. The time is shown only when the source had a
                                    // positive when.
                                    setContentIntent(source.contentIntent)
                                    setWhen(source.`when`)
                                    setShowWhen(source.`when` > 0)
                                    addExtras(extras)
                                    notification.tag?.let { extend(NotificationCompat.WearableExtender().apply { setDismissalId(it) }) }
                                    if (Build.VERSION.SDK_INT >= 26 &&
                                        source.timeoutAfter > 0L
                                    ) {
                                        // The remaining lifetime is carried over to the
                                        // replacement. For example, a 86,400,000 ms timeout posted
                                        // 60,000 ms ago gives 86,340,000 ms. Elapsed time is
                                        // clamped at 0 in case the clock moved back, and the
                                        // result is clamped at 1 so an expired timeout still stays
                                        // positive.
                                        val elapsed =
                                            (System.currentTimeMillis() - notification.postTime).coerceAtLeast(0L)
                                        setTimeoutAfter(
                                            (source.timeoutAfter - elapsed).coerceAtLeast(1L),
                                        )
                                    }
                                }.build()
                        getNotificationManager().notify(notification.tag, notification.id, replacement)
                        // Reposting with the same tag and id keeps the same StatusBarNotification
                        // key, which is what the wait loop below matches against.
                        replaced.add(notification.key)
                    }

                    null -> {}
                }
            }
        // The deadline uses uptimeMillis so wall-clock changes cannot stretch or cut the wait. The
        // loop sleeps on the calling thread in 25 ms steps.
        val deadline = SystemClock.uptimeMillis() + 1_000L
        // The wait stops with false as soon as the owner changes or notifications become
        // suspended.
        while (owner == getOwner() && !DeviceCapabilities.isNotificationsSuspended(context)) {
            val current = getNotificationManager().activeNotifications
            val hasPrivate = current.any { classifyNotification(it, owner) != null }
            val hasGeneric =
                replaced.isEmpty() ||
                    replaced.all { key ->
                        current.any {
                            it.key == key && it.notification.extras.getBoolean("nonet_generic_preview")
                        }
                    }
            if (!hasPrivate && hasGeneric) return true
            if (SystemClock.uptimeMillis() >= deadline) return false
            SystemClock.sleep(25)
        }
        return false
    }

    fun handleActionIntent(intent: Intent) {
        if (intent.action != "fr.talremex.nonetchat.NOTIFICATION_ACTION") return
        if (DeviceCapabilities.isNotificationsSuspended(context)) return
        val uri = intent.data ?: return
        if (uri.scheme != "nonetchat" ||
            uri.authority != "notification-action" ||
            uri.pathSegments.size != 2
        ) {
            return
        }
        val token = uri.pathSegments[0]
        val kind = uri.pathSegments[1]
        // Free text comes from the "nonet_reply" RemoteInput key set in buildAction. It is
        // trimmed, and is empty when none was given.
        val input =
            RemoteInput.getResultsFromIntent(intent)
                ?.getCharSequence("nonet_reply")
                ?.toString()
                ?.trim()
                .orEmpty()
        val accepted =
            NotificationActionStore(context).use { store ->
                val action = store.findAction(token) ?: return@use null
                // Because && binds tighter than ||, an action is rejected when its owner differs,
                // or when it is not a journey action and the device is locked or restricted.
                // Journey actions are therefore accepted on a locked device.
                if (action.context.optString("owner") != getOwner() ||
                    action.context.optString("scope") != "journey" &&
                    (
                        DeviceCapabilities.isLocked(context) ||
                            DeviceCapabilities.isRestricted(
                                context,
                            )
                    )
                ) {
                    return@use null
                }
                // A false result from acceptAction drops the intent. The record is then re-read so
                // the token, input and gestureAt sent on reflect the accepted state.
                store.acceptAction(token, kind, input) || return@use null
                store.findAction(token)
            } ?: return
        refreshNotification(accepted, accepted.labels.getString("pending"))
        // invokeMethod is posted to the main looper because MethodChannel calls must run on the
        // platform thread. If methodChannel is null, no engine holds the channel: the wake task
        // below starts one, which then asks Dart for "pending".
        mainHandler.post {
            methodChannel?.invokeMethod(
                "notificationAction",
                mapOf(
                    "token" to accepted.token,
                    "kind" to accepted.kind,
                    "input" to accepted.input,
                    "gestureAt" to accepted.gestureAt,
                    "context" to accepted.context.toPlainValue(),
                ),
            )
        }
        // Wakes the engine or DiscoveryService while the app is not active; EngineManager.start
        // runs on the main looper only.
        mainHandler.post(adapter.DispatchTask(24, this, accepted))
    }

    /**
     * Replaces the notification text only if the action is in state 1 and completeAction succeeds.
     * completeAction is never called for an action in any other state.
     */
    fun updateTextIfPending(token: String, label: String) {
        require(label.length in 1..500)
        val action =
            NotificationActionStore(context).use { store ->
                store.findAction(token)?.takeIf { it.state == 1 }?.takeIf { store.completeAction(token) }
            } ?: return
        refreshNotification(action, label)
    }

    /**
     * Unlike updateTextIfPending, this leaves the store unchanged and only refreshes the text
     * while the action is in state 1.
     */
    fun updateTextIfOpen(token: String, label: String) {
        require(label.length in 1..500)
        NotificationActionStore(context).use { it.findAction(token) }
            ?.takeIf {
                it.state == 1
            }?.let { refreshNotification(it, label) }
    }

    /**
     * Creates one notification button that broadcasts to NotificationActionReceiver. Because the
     * token and kind are part of the intent data, each button keeps its own PendingIntent despite
     * request code 0.
     */
    fun buildAction(
        action: ActionRecord,
        kind: String,
        choices: List<String>?,
    ): NotificationCompat.Action {
        val intent =
            Intent(context, NotificationActionReceiver::class.java)
                .setAction("fr.talremex.nonetchat.NOTIFICATION_ACTION")
                .setData(
                    Uri.Builder()
                        .scheme("nonetchat")
                        .authority("notification-action")
                        .appendPath(action.token)
                        .appendPath(kind)
                        .build(),
                )
        // inline replies need a mutable intent on Android 12+
        val pending =
            PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or
                    if (choices == null) {
                        PendingIntent.FLAG_IMMUTABLE
                    } else if (Build.VERSION.SDK_INT >= 31) {
                        PendingIntent.FLAG_MUTABLE
                    } else {
                        // Before API 31, PendingIntents are mutable by default, so no flag is
                        // added.
                        0
                    },
            )
        // A missing label for this kind throws JSONException and aborts the whole post.
        val label = action.labels.getString(kind)
        val builder =
            NotificationCompat.Action.Builder(2131230841, label, pending).apply {
                setAllowGeneratedReplies(false)
                setShowsUserInterface(false)
            }
        if (choices != null) {
            // The "nonet_reply" key here must match the one handleActionIntent reads.
            builder
                .addRemoteInput(
                    androidx.core.app.RemoteInput.Builder("nonet_reply")
                        .setLabel(label)
                        .setChoices(choices.toTypedArray())
                        .setAllowFreeFormInput(kind == "reply")
                        .setEditChoicesBeforeSending(0)
                        .addExtras(Bundle())
                        .build(),
                )
            builder.setSemanticAction(1)
        } else if (kind == "read") {
            builder.setSemanticAction(2)
        }
        return builder.build()
    }

    /**
     * Rewrites the text of the notification that still carries this action's token, and suppresses
     * a new alert. On a locked device only journey notifications are updated. If no active
     * notification matches the id, tag and token, nothing happens.
     */
    fun refreshNotification(action: ActionRecord, label: String) {
        val context = action.context
        val tag = action.notificationTag
        val notificationId = action.notificationId
        if (context.optString("scope") == "journey" || !DeviceCapabilities.isLocked(this.context)) {
            val notification =
                getNotificationManager().activeNotifications.firstOrNull {
                    it.id == notificationId &&
                        it.tag == tag &&
                        it.notification.extras.getString("nonet_action_token") ==
                        action.token
                } ?: return
            val complete =
                NotificationCompat.Builder(this.context, notification.notification).apply {
                    setContentText(label)
                    setStyle(NotificationCompat.BigTextStyle().bigText(label))
                    // only alert once
                    setOnlyAlertOnce(true)
                    setSilent(true)
                }
            complete.clearActions()
            // Posting under the same tag and id replaces the existing notification in place.
            getNotificationManager().notify(tag, notificationId, complete.build())
        }
    }

    /**
     * Returns an empty string when no owner is stored, for example after clearAll.
     */
    fun getOwner(): String =
        context
            .getSharedPreferences("nonet_notification_owner", Context.MODE_PRIVATE)
            .getString("owner", "") ?: ""

    /**
     * The NotificationManager is looked up again on every call. No reference is kept.
     */
    fun getNotificationManager(): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    companion object {
        /**
         * Set from outside this class. While it is null, accepted actions are not forwarded.
         */
        @JvmField var methodChannel: MethodChannel? = null
        @JvmField val mainHandler = Handler(Looper.getMainLooper())
        val executor = Executors.newSingleThreadExecutor(NamedThreadFactory(6))
        /**
         * In decimal this is 1000..1073742823 inclusive, the ids accepted for group notifications
         * in classifyNotification.
         */
        @JvmField val notificationIdRange = 0x3e8..0x400003e7

        /**
         * Sorts an active notification as SOS, PRIVATE or null (leave alone). A notification
         * stamped for another owner, or one already made generic, is always null. An unstamped
         * notification is still checked by tag, id and channel.
         */
        fun classifyNotification(
            notification: StatusBarNotification,
            owner: String,
        ): NotificationKind? {
            val source = notification.notification
            // takeUnless yields null when the stamp equals the owner, so this branch fires only
            // for a present stamp that differs, or for the generic flag.
            if (source.extras.getString("nonet_owner")?.takeUnless { it == owner } != null ||
                source.extras.getBoolean("nonet_generic_preview")
            ) {
                return null
            }

            val tag = notification.tag
            val channel = if (Build.VERSION.SDK_INT >= 26) source.channelId else null
            val notificationId = notification.id
            // Below API 26 channelId is unavailable, so SOS is recognised by its vibration pattern
            // instead. For example, tag "nonet:sos:group:g1" with id 1500 is in range and counts
            // as SOS.
            if (((channel == "sos_received_channel_id")) ||
                (
                    (channel == null) &&
                        source.vibrate?.contentEquals(
                            DeviceCapabilities.vibrationPattern(
                                "sos",
                                "sos_received_channel_id",
                            ),
                        ) == true
                )
            ) {
                val owned =
                    when {
                        tag?.startsWith("nonet:sos:contact:") ==
                            true -> notificationId == 1
                        tag?.startsWith("nonet:sos:group:") ==
                            true -> notificationId in notificationIdRange
                        tag?.startsWith("nonet:area:") ==
                            true -> notificationId == 3
                        tag?.startsWith("nonet:chat:") ==
                            true -> notificationId == 1
                        else -> tag == null && notificationId == 1
                    }
                if (owned) return NotificationKind.SOS
            }
            // A tag and id that fit no case return null. For example, "nonet:file" with id 2 is
            // PRIVATE on "file_transfer_channel_id" or with no channel, but null on any other
            // channel.
            val expectedChannel =
                when {
                    tag == "nonet:bitchat:private" && notificationId == 4 -> "chat_received_channel_id"
                    tag == "nonet:file" && notificationId == 2 -> "file_transfer_channel_id"
                    tag == "nonet:nearby" && notificationId == 0 -> "user_nearby_channel_id"
                    (tag == null || tag.startsWith("nonet:chat:")) && notificationId == 1 -> "chat_received_channel_id"
                    (tag == null || tag.startsWith("nonet:group:")) &&
                        notificationId in notificationIdRange -> "group_received_channel_id"
                    tag == null && notificationId == 0 -> "user_nearby_channel_id"
                    tag == null && notificationId == 2 -> "file_transfer_channel_id"
                    else -> return null
                }
            return NotificationKind.PRIVATE.takeIf { channel in listOf(null, expectedChannel) }
        }

        /**
         * Recursively turns JSON into Maps and Lists. JSONObject.NULL becomes null, and strings,
         * numbers and booleans pass through unchanged.
         */
        /** The same conversion for callers outside this class, which cannot call the extension. */
        @JvmStatic
        @JvmName("plainValueOf")
        fun toPlainValue(value: Any?): Any? = value.toPlainValue()

        fun Any?.toPlainValue(): Any? =
            when (this) {
                null, JSONObject.NULL -> null
                is JSONObject -> keys().asSequence().associateWith { this.get(it).toPlainValue() }
                is JSONArray -> List(length()) { this[it].toPlainValue() }
                else -> this
            }
    }
}
