/*
 * The names the finding plugin uses for classes and jobs that stand in the tree under the names of
 * the plugin's Java helpers: the search and ring records, the phase validator, the callbacks the
 * plugin hands to its scheduler and controllers, and the coroutine bodies of its claim, release,
 * ring, close and revocation paths.
 */
package app.discovery

import app.plugin.core.ComponentHolder
import concurrency.CoroutineSlot
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

/** A search or lost search, keyed by its token in FindingPlugin.searches. */
typealias NotificationRecord = PermissionRequest
typealias RequestOptions = PermissionRequest

/** The single ring, held in FindingPlugin.ring. */
typealias ActionRecord = RecordingSession

/** The sequence and deadline window of a search. */
typealias PhaseValidator = RateLimiter
typealias RequestKey = RateLimiter

typealias PluginCallback = ChannelInvoker
typealias PluginHandler = HostCallbackAdapter
typealias PluginAction = ServiceStateChecker
typealias SearchCallback = NotificationActionTask
typealias RingCallback = NotificationStateTask
typealias SeekerHandler = JournalWriter
typealias RevocationsChangedReference = DeferredCloseAction

// The ring record's fields under the names the plugin uses.
@Suppress("UNCHECKED_CAST")
val RecordingSession.values: LinkedHashMap<String, Any> get() = extras as LinkedHashMap<String, Any>
val RecordingSession.title: String get() = token
val RecordingSession.body: String get() = notificationTag
val RecordingSession.stop: String get() = kind
val RecordingSession.revoke: String get() = input
var RecordingSession.closed: Boolean
    get() = finished
    set(value) { finished = value }
var RecordingSession.ringDeadline: Long
    get() = startedAt
    set(value) { startedAt = value }
var RecordingSession.ringJob: Job?
    get() = startSample
    set(value) { startSample = value }
var RecordingSession.pendingResult: MethodChannel.Result?
    get() = result
    set(value) { result = value }
var RecordingSession.timeout: Runnable?
    get() = sink
    set(value) { sink = value }
var RecordingSession.closeTask: CoroutineSlot?
    get() = timer
    set(value) { timer = value }
val RecordingSession.signal get() = active
val RecordingSession.deadline: Long get() = ringDeadline
val RecordingSession.parameters: LinkedHashMap<String, Any> get() = values
var RecordingSession.timeoutTask: Runnable?
    get() = sink
    set(value) { sink = value }
var RecordingSession.revocation: JournalWriter?
    get() = nextState
    set(value) { nextState = value }

/** The text a UWB notice shows in place of a search's body. */
val UwbNotice.text: String get() = body

/** Marks whether a ring's tone is sounding. */
object RingIndicator {
    @JvmStatic fun setActive(record: ActionRecord, active: Boolean) {
        record.ringing = active
    }
}

// The phase validator under the names the plugin uses.
fun RateLimiter.isValid(): Boolean = isWaiting()
fun RateLimiter.remainingMs(): Long = remainingWait()
fun RateLimiter.cancel() = block()
fun RateLimiter.renew(sequence: Long, remainingMs: Long, deadlineMs: Long): Boolean = tryAcquire(sequence, remainingMs, deadlineMs)
val RateLimiter.renewable: Boolean get() = active
val RateLimiter.sequence: Long get() = lastSequence

/**
 * The plugin's scheduler is the ComponentHolder that polls one binding at a time (kind 11): it
 * checks isValid and isReady until the binding is ready or 20 s pass, then calls onFinish.
 */
fun ComponentHolder.start(binding: Any, isValid: Function0<*>, isReady: Function0<*>, onFinish: (Boolean) -> Any?) =
    startTask(binding, { isValid.invoke() as Boolean }, { isReady.invoke() as Boolean }, { onFinish(it) })

fun ComponentHolder.remove(binding: Any?) = cancelTask(binding)

fun ClaimWork(
    journal: Journal,
    plugin: FindingPlugin,
    values: Map<String, Any?>,
    result: MethodChannel.Result,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
): suspend CoroutineScope.() -> Unit = { FindingClaimJob(journal, plugin, values, result).run() }

fun ReleaseWork(
    plugin: FindingPlugin,
    values: Map<String, Any?>,
    result: MethodChannel.Result,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
): suspend CoroutineScope.() -> Unit = { JournalReleaseJob(plugin, values, result).run() }

fun RingWork(
    plugin: FindingPlugin,
    record: ActionRecord,
    result: MethodChannel.Result,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
): suspend CoroutineScope.() -> Unit = { StartSoundJob(plugin, record, result).run() }

fun SearchCloseWork(
    plugin: FindingPlugin,
    record: NotificationRecord,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
): suspend () -> Any? = { FindingCleanupJob(plugin, record).run() }

fun RingCloseWork(
    record: ActionRecord,
    plugin: FindingPlugin,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
): suspend () -> Any? = { RingCleanupJob(plugin, record).run() }

fun SearchCloseResult(
    job: Deferred<*>,
    result: MethodChannel.Result?,
    plugin: FindingPlugin,
    record: NotificationRecord,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
): suspend CoroutineScope.() -> Unit = { ReleaseFindingJob(plugin, result, job, record).run() }

fun RingCloseResult(
    job: Deferred<*>,
    result: MethodChannel.Result?,
    @Suppress("UNUSED_PARAMETER") plugin: FindingPlugin,
    record: ActionRecord,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
): suspend CoroutineScope.() -> Unit = { releaseContinuation(job, result, record.values) }

fun RevocationRetryResult(
    job: Deferred<*>,
    result: MethodChannel.Result,
    plugin: FindingPlugin,
    values: Map<String, Any?>,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
): suspend CoroutineScope.() -> Unit = { FindingJournalJob(job, result, plugin, values).run() }

/** Releases the journal once: its writes are drained and it is closed, then it counts as detached. */
@Suppress("UNUSED_PARAMETER")
fun JournalRelease(plugin: FindingPlugin, completion: Any?, kind: Int): suspend CoroutineScope.() -> Unit =
    { plugin.releaseJournal() }

/**
 * Waits for the journal release that teardown started, then runs teardown again. A failed release
 * leaves the journal attached, and the claim stays until a later release succeeds.
 */
@Suppress("UNUSED_PARAMETER")
fun AwaitRelease(release: Deferred<*>, plugin: FindingPlugin, completion: Any?, kind: Int): suspend CoroutineScope.() -> Unit = {
    try {
        release.await()
    } catch (_: Exception) {
    }
    if (plugin.journalDetached) plugin.teardown()
}

suspend fun FindingPlugin.releaseJournal() {
    journal?.flush()
    journalDetached = true
}

/**
 * Runs every stage in order, even after one fails, and then rethrows the first failure.
 */
suspend fun runCleanupStages(vararg stages: suspend () -> Unit) {
    var failure: Throwable? = null
    for (stage in stages) {
        try {
            stage()
        } catch (cause: Throwable) {
            if (failure == null) failure = cause
        }
    }
    failure?.let { throw it }
}
