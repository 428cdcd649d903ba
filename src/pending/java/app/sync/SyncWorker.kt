/*
 * Packs four suspendable jobs into one function object, chosen by a kind fixed at construction.
 * The plugin constructor is meant for kinds 1 and 2, which force-unwrap the plugin; the other
 * constructor leaves it null, so using it with those kinds throws. The untyped target is cast to
 * whatever each kind needs, so a kind and target that do not match fail with a ClassCastException.
 * The adapter kinds start an AdapterCall and suspend on a CompletableTask until its
 * ValueSetterCallback completes it. The close kind takes a ConnectionSession through its pending
 * tasks, tracker shutdown, release and secret clearing, in that order.
 */
package app.sync

import adapter.AdapterCall
import app.discovery.ChannelInvoker
import app.discovery.CheckedCallback
import app.discovery.ConnectionSession
import app.discovery.FindingPlugin
import app.discovery.NotificationStateSupplier
import app.discovery.RecordingSession
import app.discovery.RequestOptions
import app.discovery.ServiceStateChecker
import app.discovery.SessionStateSupplier
import app.discovery.ValueSetterCallback
import handlers.StepHandler
import tasks.CompletableTask
import util.IoUtils

/**
 * Suspendable action chosen by [kind]:
 * 0 reads the store state under the lock, 1 and 2 run an adapter call for a plugin
 * and wait for its result, any other value closes a connection session.
 */
class SyncWorker : suspend () -> Any? {

    private val kind: Int
    private val plugin: FindingPlugin?
    private val target: Any?

    constructor(plugin: FindingPlugin, target: Any?, kind: Int) {
        this.kind = kind
        this.plugin = plugin
        this.target = target
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.plugin = null
        this.target = target
    }

    /** The form Java callers use (ConnectionSession): the continuation slot of the suspend block is unused. */
    constructor(target: Any?, completion: kotlin.coroutines.Continuation<*>?, kind: Int) : this(target, kind)

    override suspend fun invoke(): Any? = when (kind) {
        0 -> {
            val store = target as StateStore
            // A failed read becomes an error state carrying the current version.
            val state: StoreState = try {
                store.readState(true)
            } catch (e: Throwable) {
                ReadErrorState(e, store.versionTracker.currentVersion())
            }
            // The true flag gives the same pair shape RetryCheck returns when it is invoked with
            // true.
            Pair(state, true)
        }

        1 -> {
            val plugin = plugin!!
            val done = CompletableTask()
            val call = AdapterCall(StepHandler(10), ChannelInvoker(plugin, 5), CheckedCallback(plugin, 5), 12)
            // The notification is cancelled before the call starts, so it is gone even if the call
            // later fails.
            plugin.notificationManager.cancel(890)
            val session = target as RecordingSession
            call.start(
                session,
                SessionStateSupplier(plugin, session, 3),
                ServiceStateChecker(plugin, 10),
                ValueSetterCallback(done, 1),
            )
            // Suspends until the callback completes done; false throws IllegalStateException, and
            // a non-Boolean value throws ClassCastException.
            check(done.await() as Boolean)
        }

        2 -> {
            val options = target as RequestOptions
            val plugin = plugin!!
            plugin.notificationManager.cancel(options.tag, 891)
            val done = CompletableTask()
            AdapterCall(StepHandler(11), ChannelInvoker(plugin, 6), CheckedCallback(plugin, 6), 12)
                .start(
                    options,
                    NotificationStateSupplier(plugin, options, 3),
                    NotificationStateSupplier(plugin, options, 4),
                    ValueSetterCallback(done, 2),
                )
            check(done.await() as Boolean)
        }

        else -> {
            val session = target as ConnectionSession
            session.beginClose()
            // Failures of the pending tasks do not stop the close.
            try {
                session.primaryTask?.await()
            } catch (e: Exception) {
            }
            try {
                session.secondaryTask?.await()
            } catch (e: Exception) {
            }
            val tracker = session.tracker
            try {
                if (tracker != null && !tracker.closed) {
                    val count = session.requestCount
                    // The counter is bumped before the request, so each close request gets a fresh id;
                    // for example, count 41 sends id 42. The check stops the increment from
                    // overflowing past Int.MAX_VALUE.
                    check(count < Int.MAX_VALUE)
                    val id = count + 1
                    session.requestCount = id
                    tracker.markClosing()
                    tracker.channel.request(id).await()
                    // If the tracker is still open after the reply, this throws; the closer is
                    // still released and the secrets are still wiped.
                    check(tracker.closed)
                }
            } finally {
                session.closer.release()
                // Wipe the secrets before dropping them.
                session.primarySecret?.let { IoUtils.clear(it) }
                session.secondarySecret?.let { IoUtils.clear(it) }
                session.primarySecret = null
                session.secondarySecret = null
                session.closed = true
            }
            Unit
        }
    }
}
