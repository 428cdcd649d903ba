/*
 * Tracks one beacon notice session. When pending Flutter method calls for it can be answered is
 * decided by a NoticeScheduler that runs on the main-thread Handler. startBeacon retires the
 * session and reposts the discovery service's notification under id 888. It then starts the
 * scheduler with two probes: matchesNotice, which reads the posted notification's extras and
 * flags, and isNoticeActive, which checks session identity and notification settings. The
 * scheduler's Boolean outcome goes to ActionDispatcher kind 3, which on a confirmed close detaches
 * the notice from the discovery service and restarts that service, then to resolvePending, which
 * answers each queued call once.
 * retireSession is also the scheduler's expiry callback, and its active flag makes repeated calls
 * harmless.
 */
package app.discovery

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import androidx.core.app.NotificationManagerCompat
import app.dispatch.ActionDispatcher
import fr.talremex.nonetchat.DiscoveryService
import io.flutter.plugin.common.MethodChannel

/** Manages the beacon notice lifecycle and surfaces its notification state to Flutter. */
class BeaconNoticeController(
    private val context: Context,
    @JvmField val handler: Handler,
    private val enabledCheck: () -> Boolean,
    private val noticeStore: EventCallback,
    @JvmField val noticeRestarter: SessionInfo,
    private val resultSender: CheckedCallback,
) {
    /** Active beacon session, if any. */
    @JvmField
    var session: NoticeState? = null

    /**
     * The clock is elapsedRealtime, which is monotonic, and delayed tasks go to the handler. The
     * third lambda retires whatever state it receives.
     */
    private val scheduler = NoticeScheduler<NoticeState>(
        { SystemClock.elapsedRealtime() },
        { delay: Long, task: Runnable -> handler.postDelayed(task, delay) },
        { _, state -> retireSession(state) },
    )

    /** Returns whether the beacon notice of [state] is active and visible. */
    fun isNoticeActive(state: NoticeState): Boolean {
        // The identity comparison makes a stale state object from an earlier session report false,
        // even if its active flag is still set.
        if (session !== state
            || !state.active
            || !enabledCheck()
            || !NotificationManagerCompat.from(context).areNotificationsEnabled()
        ) {
            return false
        }
        // Notification channels exist only from API 26, so older devices rely on the app-wide
        // setting alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = (context.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager).getNotificationChannel("nonetchat_service_foreground_discovery")
            // A missing channel, or one the user set to IMPORTANCE_NONE, cannot show the notice.
            if (channel == null || channel.importance == NotificationManager.IMPORTANCE_NONE) {
                return false
            }
        }
        // An un-posted service notice becomes null, and null never equals the session's channel.
        val active = DiscoveryService.instance?.notice?.takeIf { it.posted }
        return active === state.channel
    }

    /** Closes the active beacon notice and reports the closure to pending Flutter calls. */
    fun startBeacon(session: LinkedHashMap<String, Any?>?, result: MethodChannel.Result?) {
        val state = this.session
        // With no session, a caller that passes both a payload and a result is answered at once as
        // closed, and nothing is queued.
        if (state == null) {
            if (session != null && result != null) {
                result.success(session + mapOf("version" to 1, "closed" to true))
            }
            return
        }
        // A payload passed in must be the very map this session holds; otherwise check throws
        // IllegalStateException.
        check(session == null || session == state.results)
        // The result is queued before retirement so that resolvePending can answer it later.
        result?.let(state.pendingCalls::add)
        retireSession(state)
        val scheduler = this.scheduler
        // If the scheduler still has an active task, the result stays queued and nothing is
        // reposted.
        if (scheduler.activeTask != null) return
        try {
            val channel = state.channel
            channel.posted = false
            val candidate = channel.service
            // The notification is reposted only when the channel's service is the live instance
            // and still owns this channel.
            if (candidate != null
                && DiscoveryService.instance === candidate
                && candidate.notice === channel
            ) {
                (candidate.getSystemService(Context.NOTIFICATION_SERVICE)
                    as NotificationManager)
                    .notify(888, DiscoveryNotifier.buildNotification(candidate))
            }
            scheduler.start(
                state,
                { matchesNotice(state) },
                { isNoticeActive(state) },
                { confirmed: Boolean -> ActionDispatcher(3, state, this).invoke(confirmed) },
            )
        } catch (_: Exception) {
            // Any failure answers every queued call with the UNAVAILABLE error.
            resolvePending(state, confirmed = false)
        }
    }

    /** Returns the beacon notification when exactly one with its id is active. */
    fun findNoticeNotification(): Notification? {
        val matches = (context.getSystemService(Context.NOTIFICATION_SERVICE)
            as NotificationManager)
            .activeNotifications
            .filter { it.id == 888 }
        // Zero matches, or several with id 888 under different tags, give null, so matchesNotice
        // fails.
        return matches.singleOrNull()?.notification
    }

    /** Checks that the visible notice carries the session's key, title and text and is ongoing. */
    fun matchesNotice(state: NoticeState): Boolean {
        val current = findNoticeNotification() ?: return false
        val type = current.extras.getString("nonetBeaconNotice")
        val identity = state.channel
        return type == identity.key &&
            current.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == identity.title &&
            current.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == identity.text &&
            (current.flags and Notification.FLAG_ONGOING_EVENT) != 0
    }

    /** adapter.DispatchTask kind 14's (the notice tick's) name for retireSession. */
    fun endSession(state: NoticeState) = retireSession(state)

    /** Retires an active beacon notice and reports the retirement when it was delivered. */
    fun retireSession(state: NoticeState) {
        // The early return makes a second call a no-op, including one from the scheduler after
        // startBeacon has already retired the session.
        if (!state.active) {
            return
        }
        state.active = false
        // Removing the stop task keeps it from firing after retirement.
        state.stopTask?.let(handler::removeCallbacks)
        state.stopTask = null
        scheduler.cancel(state)
        val wasDelivered = state.delivered
        if (wasDelivered) {
            // A failure in send is swallowed so that retirement still counts as done.
            try {
                resultSender.send(state.results + mapOf("version" to 1, "retired" to true))
            } catch (_: Exception) {
            }
        }
    }

    companion object {
        /** Answers all pending calls with the closed state, or with an error when closure is unconfirmed. */
        @JvmStatic
        fun resolvePending(state: NoticeState, confirmed: Boolean) {
            // The snapshot and clear come before answering, so each call is answered once and
            // calls queued during the loop are left for later.
            state.pendingCalls.toList().also { state.pendingCalls.clear() }.forEach { result ->
                if (confirmed) {
                    result.success(state.results + mapOf("version" to 1, "closed" to true))
                } else {
                    result.error("UNAVAILABLE", "Beacon notice closure unconfirmed", null)
                }
            }
        }
    }
}
