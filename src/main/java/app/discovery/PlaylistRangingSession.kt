/*
 * Drives one ranging session: startRanging installs the observer and starts ranging, isAvailable
 * polls the availability provider, postUpdate queues at most one update on the executor, and
 * stopAndRelease stops ranging and waits on the executor. State is shared through atomic flags
 * created in the constructor, and several fields are second names bound to the same objects so
 * posted tasks and handlers can reach them. resetState runs first on every stopping path, and the
 * stop step only runs once startRanging has set started.
 */
package app.discovery

import app.channel.ChannelHandler
import app.playback.dispatch.BackgroundTask
import app.sqlite.ValueFactory
import holders.TaskHolder
import kotlinx.coroutines.CompletableDeferred
import java.io.Serializable
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * One UWB ranging session of a participant: starts and stops ranging through the UWB client of a
 * UwbRangingSession and posts its updates on the executor. Fields are typed loosely, as in
 * PlaylistChunkSource, which shared this class before.
 */
class PlaylistRangingSession {
    /**
     * Set before the start task is awaited, so a second startRanging call fails its check.
     */
    @JvmField var started = false
    @JvmField var released = false
    /**
     * Holds the start task so stopAndRelease can wait for it even if starting is still in flight.
     */
    @JvmField var rangingTask: Any? = null
    @JvmField val source: Any?
    @JvmField val executor: Any?
    @JvmField val dataSource: Any?
    @JvmField val availability: Any?
    @JvmField val playlistUrls: Any?
    @JvmField val formats: Any?
    @JvmField val playlistTracker: Any?
    @JvmField val trackGroup: Any?
    @JvmField val pending: Any?
    @JvmField val keyCache: Any?
    @JvmField val playerId: Any?
    @JvmField var lock: Any? = null
    @JvmField var seekTimeUs = 0L
    @JvmField var encryptionIv: Serializable? = null
    @JvmField var done: Any? = null
    @JvmField var trackSelection: Any? = null
    // The names under which the posted update (BackgroundTask kind 16) reads the same objects.
    @JvmField val pendingResult: Any?
    @JvmField val cache: Any?
    @JvmField val uris: Any?
    @JvmField val encryptionKey: Any?
    // And the reading handler (semaphore.Callback kind 3): the stopping flag and the clock.
    @JvmField val playlist: Any?
    @JvmField val loader: Any?
    // The posted request task (app.playback.dispatch.DispatchTask kind 6) and where its failure is kept.
    @JvmField var task: Any? = null
    /**
     * Starts empty.
     */
    @JvmField val errorRef: Any? = AtomicReference<Throwable?>(null)

    constructor(
        session: UwbRangingSession?,
        executor: RangingExecutor,
        statusProvider: ValueFactory?,
        availability: ValueProvider?,
        options: ChannelHandler?,
        onUnavailable: ValueProvider?
    ) {
        source = session
        this.executor = executor
        dataSource = statusProvider
        this.availability = availability
        playlistUrls = options
        formats = onUnavailable
        playlistTracker = AtomicBoolean(false)
        trackGroup = AtomicBoolean(false)
        pending = AtomicBoolean(false)
        keyCache = AtomicBoolean(false)
        playerId = AtomicReference<Any?>(null)
        lock = Any()
        // Replaces the field's declared 0 with -1 at construction.
        seekTimeUs = -1L
        encryptionIv = AtomicReference<Any?>(null)
        done = CompletableDeferred<Unit>()
        // These assignments alias existing objects rather than creating new ones, so a change
        // through either name is seen by both.
        pendingResult = playerId
        cache = pending
        uris = playlistUrls
        encryptionKey = encryptionIv
        playlist = playlistTracker
        loader = dataSource
        // The observer gets this instance, so it can reach the flags and deferreds above.
        trackSelection = RangingObserver(this)
    }

    suspend fun stopAndRelease() {
        // Marks the session as stopping before anything is awaited, so isAvailable reports false
        // from here on.
        resetState()
        try {
            val task = rangingTask as TaskHolder?
            if (task != null) {
                // A failed or cancelled start is swallowed here, so stopping still proceeds.
                ProxyRecordingUtils.awaitUwbResult(
                    task.task as com.google.android.gms.tasks.Task<*>,
                    (task.session as UwbRangingSession).executor,
                    TaskCallback(11)
                )
            }
        } catch (e: Exception) {
        }
        if (started) {
            val session = source as UwbRangingSession
            val observer = trackSelection as RangingObserver
            // Fails if another observer replaced this one on the shared UWB session.
            check(session.observer === observer)
            val stopTask = session.client.stopRanging(session.callback)
            ProxyRecordingUtils.awaitUwbResult(stopTask, session.executor, TaskCallback(11))
            (done as CompletableDeferred<*>).await()
        }
        // Waits until the executor has run a marker runnable before marking the session released.
        val finished = CompletableDeferred<Unit>()
        (executor as Executor).execute(UnitCallbackRunnable(finished, 3))
        finished.await()
        released = true
    }

    suspend fun startRanging() {
        check(!started && isAvailable())
        started = true
        val session = source as UwbRangingSession
        val observer = trackSelection as RangingObserver
        check(session.observer == null)
        session.observer = observer
        // Throws if an observer is already installed, so two sessions cannot share one UWB
        // session.
        val startTask = session.client.startRanging(session.parameters, session.callback)
        rangingTask = TaskHolder(startTask, session, 11, false)
        ProxyRecordingUtils.awaitUwbResult(startTask, session.executor, TaskCallback(11))
        // Availability can drop while the start task is awaited, and then the start counts as
        // failed.
        check(isAvailable())
    }

    fun postUpdate() {
        // Only the caller that flips the flag from false to true posts, so repeated calls queue
        // one update.
        if (!(pending as AtomicBoolean).compareAndSet(false, true)) {
            return
        }
        try {
            (executor as Executor).execute(BackgroundTask(16, this, trackSelection))
        } catch (e: Exception) {
            (done as CompletableDeferred<*>).completeExceptionally(e)
        }
    }

    /** The posted update delivers a reading only while ranging is available. */
    fun isReady(): Boolean = isAvailable()

    /** Closing the ranging job: nothing new is queued, and the reset is posted as an update. */
    fun close() {
        resetState()
        postUpdate()
    }

    fun resetState() {
        (playlistTracker as AtomicBoolean).set(true)
        (trackGroup as AtomicBoolean).set(false)
        // The player reference is cleared under the lock, so readers that hold the same lock never
        // see it half-reset.
        synchronized(lock!!) {
            (playerId as AtomicReference<Any?>).set(null)
        }
    }

    fun isAvailable(): Boolean {
        val stopping = (playlistTracker as AtomicBoolean).get()
        var available = false
        // Once stopping or released, the provider is not queried and the result is false.
        if (!stopping && !released) {
            try {
                // A throwing provider, or a value that is not a Boolean, leaves available false.
                available = (availability as ValueProvider).get() as Boolean
            } catch (e: Exception) {
            }
            if (!available) {
                // An unavailable provider stops the session and posts an update.
                resetState()
                postUpdate()
            }
        }
        return available
    }
}
