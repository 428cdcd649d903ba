/*
 * Posts, redraws and cancels the app's "nonet:"-tagged Android notifications for calls arriving
 * over a Flutter method channel, and turns taps on their action buttons back into recorded
 * actions. When postNotification receives a context map, it stores an action entry in
 * ActionDatabase and adds buttons whose broadcast URIs carry that entry's token and action name.
 * handleActionIntent parses such a URI, checks the entry's owner against the owner kept in shared
 * preferences, records the action, redraws the notification with a pending label and notifies Dart
 * through the channel. The stored owner gates posting, action handling, listing and cancellation,
 * and setOwner cancels every "nonet:" notification before it switches owners.
 */
package app.discovery

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput as RemoteInputCompat
import androidx.core.content.ContextCompat
import app.discovery.ProxyRecordingUtils as VibrationPatterns
import fr.talremex.nonetchat.NotificationActionReceiver
import fr.talremex.nonetchat.R
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class NotificationBridge(@JvmField val context: Context) {
    companion object {
        /**
         * Static so it can be reached from any bridge instance; while it is null, the safe calls
         * skip the Dart notification.
         */
        @JvmField
        var channel: MethodChannel? = null
        /**
         * Dart is notified by posting to the main looper, because Flutter method channels must be
         * invoked on the platform thread.
         */
        @JvmField
        val mainHandler = Handler(Looper.getMainLooper())
        /**
         * A single worker thread, so tasks submitted here run one at a time in the order they were
         * submitted.
         */
        @JvmField
        val executor = Executors.newSingleThreadExecutor(NamedThreadFactory(6))

        @JvmStatic
        fun Any?.jsonToJava(): Any? = when (this) {
            null, JSONObject.NULL -> null
            is JSONObject -> keys().asSequence().associateWith { get(it).jsonToJava() }
            is JSONArray -> (0 until length()).map { get(it).jsonToJava() }
            else -> this
        }
    }

    fun handleActionIntent(intent: Intent) {
        if (intent.action != "fr.talremex.nonetchat.NOTIFICATION_ACTION") return
        val uri = intent.data ?: return
        if (uri.scheme != "nonetchat" || uri.authority != "notification-action" || uri.pathSegments.size != 2) return
        val (token, action) = uri.pathSegments
        val texts = RemoteInput.getResultsFromIntent(intent)
        // Inline replies arrive under the "nonet_reply" key set by buildActionButton; plain
        // buttons carry no RemoteInput results, so text is the empty string.
        val text = texts?.getCharSequence("nonet_reply")?.toString()?.trim().orEmpty()
        // The return statements inside this inline use block exit handleActionIntent itself, and
        // use still closes the database.
        val accepted = ActionDatabase(context).use { database ->
            val entry = database.findEntry(token)
            // A missing entry yields null, which never equals the non-null owner() string, so
            // unknown tokens stop here just like foreign owners or a refused acceptAction.
            if (entry?.context?.optString("owner") != owner() || !database.acceptAction(token, action, text)) return
            // Re-read so the redraw and the Dart call use the entry as it stands after acceptance.
            database.findEntry(token)
        } ?: return
        rebuildNotification(accepted, accepted.labels.getString("pending"))
        mainHandler.post { channel?.invokeMethod("notificationActionPending", accepted.token) }
    }

    fun buildActionButton(
        entry: ActionEntry, action: String, choices: List<String>?
    ): NotificationCompat.Action {
        val inline = choices != null
        val intent = Intent(context, NotificationActionReceiver::class.java)
            .setAction("fr.talremex.nonetchat.NOTIFICATION_ACTION").setData(
                Uri.Builder().scheme("nonetchat").authority("notification-action")
                    .appendPath(entry.token).appendPath(action).build()
            )
        // Inline replies need FLAG_MUTABLE on API 31+ so the system can fill in the typed text,
        // while plain buttons are immutable; for example an inline button on API 30 gets only
        // FLAG_UPDATE_CURRENT.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (inline && Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0) or
                if (!inline) PendingIntent.FLAG_IMMUTABLE else 0
        // Request code 0 is shared, but every token/action pair has its own data URI, so each
        // button gets a distinct PendingIntent.
        val pending = PendingIntent.getBroadcast(context, 0, intent, flags)
        val builder = NotificationCompat.Action.Builder(
            R.drawable.ic_stat_notification, entry.labels.getString(action), pending
        ).setAllowGeneratedReplies(false).setShowsUserInterface(false)
        // Free-form typing is allowed only for "reply"; other inline actions such as "extend"
        // offer only the preset choices.
        if (choices != null) builder.addRemoteInput(
            RemoteInputCompat.Builder("nonet_reply").setLabel(entry.labels.getString(action))
                .setChoices(choices.toTypedArray()).setAllowFreeFormInput(action == "reply").build()
        ).setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
        else if (action == "read") builder.setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_MARK_AS_READ)
        return builder.build()
    }

    /**
     * Accepts 1 to 500 characters and throws IllegalArgumentException otherwise; it acts only on
     * entries in state 1 and clears their action before redrawing.
     */
    fun updateText(token: String, text: String) {
        require(text.length in 1..500)
        val entry = ActionDatabase(context).use { database ->
            val current = database.findEntry(token) ?: return
            if (current.state != 1) return
            database.clearAction(token)
            current
        }
        rebuildNotification(entry, text)
    }

    /**
     * Matches the live notification on id, tag and token extra, and does nothing if the user has
     * already dismissed it.
     */
    fun rebuildNotification(entry: ActionEntry, text: String) {
        val active = notificationManager().activeNotifications.firstOrNull {
            it.id == entry.notificationId && it.tag == entry.notificationTag &&
                    it.notification.extras.getString("nonet_action_token") == entry.token
        } ?: return
        // Copies the existing notification, replaces its text, stays silent on the update and
        // removes every action button so none can be tapped again.
        NotificationCompat.Builder(context, active.notification)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .clearActions()
            .build()
            .let { notificationManager().notify(entry.notificationTag, entry.notificationId, it) }
    }

    fun setOwner(owner: String) {
        // The owner must be 1 to 128 characters long and contain no control characters below code
        // 32.
        require(owner.length in 1..128 && owner.none { it.code < 32 })
        if (owner == owner()) return
        // Cancels every "nonet:" notification whatever its stored owner extra is, so no previous
        // account's content stays visible.
        notificationManager().activeNotifications.forEach {
            if (it.tag?.startsWith("nonet:") == true) notificationManager().cancel(it.tag, it.id)
        }
        // commit writes synchronously, and check throws if the write fails, after the
        // notifications have already been cancelled.
        check(context.getSharedPreferences("nonet_notification_owner", 0).edit().putString("owner", owner).commit())
    }

    /**
     * Unlike updateText, this redraws a state-1 entry without clearing its action.
     */
    fun updateIfActive(token: String, text: String) {
        require(text.length in 1..500)
        val entry = ActionDatabase(context).use { it.findEntry(token) } ?: return
        if (entry.state == 1) rebuildNotification(entry, text)
    }

    fun notificationManager() =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Returns the empty string when no owner has been stored yet.
     */
    fun owner() =
        context.getSharedPreferences("nonet_notification_owner", 0).getString("owner", "").orEmpty()

    /**
     * The database filters the entries by time and owner, and each context is converted into plain
     * maps and lists for the channel.
     */
    fun listPendingActions(now: Long) =
        ActionDatabase(context).use { it.getPendingEntries(now, owner()) }.map { entry ->
            mapOf(
                "token" to entry.token, "kind" to entry.kind, "input" to entry.input,
                "gestureAt" to entry.gestureAt, "context" to entry.context.jsonToJava()
            )
        }

    fun postNotification(arguments: Map<String, Any?>) {
        // Both early exits return Unit after logging, so a post for another account, while
        // ineligible or without permission, is dropped silently.
        if (arguments["owner"] != owner() || !context.getSharedPreferences("nonet_discovery", 0)
                .getBoolean("eligible", false)
        ) return Log.d("NoNetNotifications", "post suspended: account or eligibility").let {}
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled() ||
            Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) return Log.d("NoNetNotifications", "post suspended: permission").let {}
        // These casts throw if the caller omits a required argument or sends the wrong type.
        val id = (arguments["id"] as Number).toInt()
        val tag = arguments["tag"] as String
        val channel = arguments["channel"] as String
        val title = arguments["title"] as String
        val body = arguments["body"] as String
        val labels = JSONObject(@Suppress("UNCHECKED_CAST") (arguments["labels"] as Map<String, String>))
        // The body limit counts encoded bytes rather than characters, and the tag prefix check is
        // what lets setOwner and cancelEndedNotifications find these notifications later.
        require(tag.startsWith("nonet:") && tag.length in 1..256 && title.length <= 500 && body.toByteArray().size <= 16_000)
        // The lock-screen public version shows only the app name, never the title or body.
        val privateContent = NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_stat_notification).setContentTitle("NoNetChat")
            .build()
        val builder = NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_stat_notification).setContentTitle(title).setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE).setPublicVersion(privateContent)
            .setLocalOnly(arguments["localOnly"] == true)
            .setPriority((arguments["priority"] as? Number)?.toInt() ?: NotificationCompat.PRIORITY_HIGH).setAutoCancel(true)
        val payload = arguments["payload"] as? String
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
            action = "SELECT_NOTIFICATION"
            // A per-tag data URI keeps the content intents of different notifications apart
            // despite sharing request code 0.
            data = Uri.Builder().scheme("nonetchat").authority("notification-open").appendPath(tag).build()
            putExtra("notificationId", id).putExtra("payload", payload)
        }
        builder.setContentIntent(launch?.let {
            PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        })
        // Without timeoutMs the notification times out after 86,400,000 ms, which is 24 hours.
        builder.setTimeoutAfter((arguments["timeoutMs"] as? Number)?.toLong() ?: 86_400_000L)
        builder.extend(NotificationCompat.WearableExtender().setDismissalId(tag))
        val extras = Bundle()
        extras.putString("nonet_owner", owner())
        // Before API 26 there are no channels, so vibration and sound are set per notification,
        // with the channel id mapped to a pattern name.
        if (Build.VERSION.SDK_INT < 26) {
            @Suppress("DEPRECATION")
            builder.setVibrate(VibrationPatterns.getChannelVibration(
                when (channel) {
                    "sos_received_channel_id" -> "sos"; "area_alert_channel_id" -> "alert"; else -> "message"
                }, channel
            )).setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
        }
        (arguments["context"] as? Map<*, *>)?.let { @Suppress("UNCHECKED_CAST") JSONObject(it as Map<String, Any?>) }?.let { metadata ->
            if (metadata.getString("scope") != "journey" && !metadata.optBoolean("sos")) {
                // Non-journey, non-SOS messages switch to MessagingStyle, with the sender falling
                // back to the title when it is missing or blank.
                val senderLabel = (arguments["sender"] as? String)?.takeIf { it.isNotBlank() } ?: title
                builder.setStyle(NotificationCompat.MessagingStyle(
                    Person.Builder().setName("NoNetChat").build()
                ).also {
                    it.setGroupConversation(metadata.getString("scope") == "group")
                    it.addMessage(body, System.currentTimeMillis(), Person.Builder().setName(senderLabel).build())
                    if (metadata.getString("scope") == "group") it.setConversationTitle(title)
                })
            }
        }
        (arguments["context"] as? Map<*, *>)?.let { @Suppress("UNCHECKED_CAST") JSONObject(it as Map<String, Any?>) }?.let { metadata ->
            require(metadata.getString("owner") == owner())
            // The require just above throws if the context names a different owner than the stored
            // one, so nothing is posted in that case.
            val now = (arguments["now"] as Number).toLong()
            // A database failure leaves token null, and the notification is then still posted,
            // only without action buttons.
            val token = try {
                ActionDatabase(context).use { it.insertAction(id, tag, metadata, labels, now) }
            } catch (error: Exception) {
                // Only the exception class and the first app frame are logged.
                val frame = error.stackTrace.firstOrNull { it.className.startsWith("fr.talremex.nonetchat.") }
                Log.w("NoNetNotifications", "offer: ${error.javaClass.simpleName} at $frame")
                null
            }
            if (token != null) {
                val entry = ActionDatabase(context).use { it.findEntry(token) }!!
                extras.putString("nonet_action_token", token)
                // Button sets depend on the scope: journeys get confirm plus extend with the
                // extension keys as choices, SOS gets coming, where and reply, and everything else
                // gets reply and read.
                when {
                    metadata.getString("scope") == "journey" -> {
                        builder.addAction(buildActionButton(entry, "confirm", null))
                        builder.addAction(buildActionButton(entry, "extend", metadata.getJSONObject("extensions").keys().asSequence().toList()))
                    }
                    metadata.optBoolean("sos") -> {
                        builder.addAction(buildActionButton(entry, "coming", null))
                        builder.addAction(buildActionButton(entry, "where", null))
                        builder.addAction(buildActionButton(entry, "reply", metadata.getJSONObject("choices").keys().asSequence().toList()))
                    }
                    else -> {
                        builder.addAction(buildActionButton(entry, "reply", metadata.getJSONObject("choices").keys().asSequence().toList()))
                        builder.addAction(buildActionButton(entry, "read", null))
                    }
                }
            }
        }
        // These extras are what rebuildNotification and cancelEndedNotifications later match
        // against.
        builder.addExtras(extras)
        notificationManager().notify(tag, id, builder.build())
        Log.d("NoNetNotifications", "posted")
    }

    /**
     * Handles three modes: ended contacts or groups, public area alerts, and a general path that
     * removes actions by kind, channel and id.
     */
    fun cancelEndedNotifications(kind: String?, channel: String?, id: String?) {
        if (kind == "endedContact" || kind == "endedGroup") {
            require(channel != null && channel.length in 1..256 && id != null && id.length in 1..256)
            val type = if (kind == "endedContact") "contact" else "group"
            val tokens = ActionDatabase(context).use {
                it.removeActions(owner(), type, channel, id)
            }
            // Only notifications that carry the current owner and one of the tokens just removed
            // are cancelled.
            notificationManager().activeNotifications.forEach {
                if (it.notification.extras.getString("nonet_owner") == owner() &&
                    it.notification.extras.getString("nonet_action_token") in tokens
                ) {
                    notificationManager().cancel(it.tag, it.id)
                }
            }
            return
        }
        if (kind == "public") {
            require(id != null && id.length in 1..128)
            // Public area alerts are addressed by the fixed id 3 and the tag "nonet:area:<id>".
            notificationManager().cancel("nonet:area:$id", 3)
            return
        }
        val tokens = ActionDatabase(context).use { it.removeActions(owner(), kind, channel, id) }
        notificationManager().activeNotifications.forEach {
            // When kind, channel and id are all null, every "nonet:" notification owned by the
            // current owner is cleared, not just those whose tokens were removed.
            val ownedCleanup = kind == null && channel == null && id == null &&
                    it.notification.extras.getString("nonet_owner") == owner()
            if (it.tag?.startsWith("nonet:") == true &&
                (ownedCleanup || it.notification.extras.getString("nonet_action_token") in tokens)
            ) notificationManager().cancel(it.tag, it.id)
        }
    }
}
