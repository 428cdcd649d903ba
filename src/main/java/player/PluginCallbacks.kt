/*
 * Adapts one object holding two captured values, first and second, to several unrelated callback
 * interfaces: media3 listener events, codec scoring, future completers, location-settings
 * failures, key factories, player disposal, WebRTC frames and Flutter channel replies. Each
 * interface method casts first and second to the types it needs, so the caller must build the
 * instance with values matching the method that will later be invoked. kind is consulted only
 * where one interface method has several bodies. No state changes after construction; every method
 * reads the three fields and delegates.
 */
package player

import app.ble.channel.ChannelError
import app.mp4.recording.RecordingSession
import android.content.Context
import android.content.IntentSender
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.common.FlagSet
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.work.DirectExecutor
import com.valsaza.webrtc.record.ReceivedRecordRenderer
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.OnFailureListener
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.videoplayer.VideoPlayer
import io.flutter.plugins.videoplayer.VideoPlayerPlugin
import java.security.GeneralSecurityException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import android.app.Activity
import android.util.SparseArray

// Callback holding two captured values; [kind] selects the body where one
// interface method serves several callers.
class PluginCallbacks : VideoSink, CallbackToFutureAdapter.Resolver<Any?>, OnFailureListener,
    BasicMessageChannel.Reply<Any?>, ListenerSet.IterationFinishedEvent<Any>, ListenerSet.Event<Any>,
    VideoPlayer.DisposeHandler, Consumer<Any> {

    /**
     * Only attachCompleter and reply branch on kind. Every other method uses first and second
     * directly, whatever kind is.
     */
    @JvmField
    val kind: Int

    /**
     * The method that runs decides first's type, for example an EventTime for invoke(o), an
     * Executor for attachCompleter or an Activity for onFailure; a mismatched value surfaces as a
     * ClassCastException at that method's cast, not at construction.
     */
    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Fixes kind at 13 and stores format in first and context in second, the reverse of the
     * parameter order, because c reads them from those slots.
     */
    constructor(context: Context?, format: Format?) {
        kind = 13
        second = context
        first = format
    }

    /**
     * Delivers a downstream-format change to one AnalyticsListener per call, so a ListenerSet can
     * replay the same captured EventTime and MediaLoadData to each registered listener.
     */
    override fun invoke(o: Any) {
        val origin = first as AnalyticsListener.EventTime
        val loadInfo = second as MediaLoadData
        val metrics = o as AnalyticsListener
        metrics.onDownstreamFormatChanged(origin, loadInfo)
    }

    /**
     * Unpacks the dispatcher's window index and media period id at delivery time and passes them
     * with the captured MediaLoadData to each MediaSourceEventListener.
     */
    override fun accept(o: Any) {
        val origin = first as MediaSourceEventListener.EventDispatcher
        val loadInfo = second as MediaLoadData
        (o as MediaSourceEventListener).onDownstreamFormatChanged(
            origin.windowIndex, origin.mediaPeriodId, loadInfo)
    }

    /**
     * Runs after a ListenerSet iteration, with the flags of the events raised in it: first must be
     * the DefaultAnalyticsCollector and second the Player given to onEvents.
     */
    override fun invoke(o: Any, flags: FlagSet) {
        val source = first as DefaultAnalyticsCollector
        val format = second as Player
        val listener = o as AnalyticsListener
        // The collector's event times have no public form, so its private field is read.
        val eventTimes = DefaultAnalyticsCollector::class.java.getDeclaredField("eventTimes")
            .apply { isAccessible = true }.get(source) as SparseArray<AnalyticsListener.EventTime>
        // Pairs the raised flags with the collector's current event-time map, so each listener
        // sees the EventTime recorded for each flag.
        val wrapped = AnalyticsListener.Events(flags, eventTimes)
        listener.onEvents(format, wrapped)
    }

    /**
     * Scores a codec for the Format in first: 1 when usable, 0 otherwise; for example a decoder
     * reporting the format's own sample mime type that also passes the functional-support check
     * scores 1.
     */
    fun c(o: Any?): Int {
        val context = second as Context?
        val format = first as Format
        val info = o as MediaCodecInfo
        val mime = info.mimeType
        // The mime must match format.sampleMimeType or the alternative from
        // MediaCodecUtil.getAlternativeCodecMimeType, or the result is 0 before any capability check.
        if (!mime.equals(format.sampleMimeType) &&
            !mime.equals(MediaCodecUtil.getAlternativeCodecMimeType(format))) {
            return 0
        }
        // A mime match alone is not enough; the codec must also report the format functionally
        // supported.
        if (info.isFormatFunctionallySupported(format)) {
            return 1
        }
        return 0
    }

    /**
     * Schedules second on the executor in first and ties its outcome to the completer: a returned
     * value completes it, a thrown Throwable fails it, and a null block completes it with null.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        when (kind) {
            3 -> {
                val executor = first as Executor
                val worker = second as Function0<*>?
                val cancelled = AtomicBoolean(false)
                // Cancellation only raises a flag; the task checks it once before starting, so a
                // block already running is not interrupted.
                val listener = Runnable { cancelled.set(true) }
                val direct = DirectExecutor.INSTANCE
                // With no cancellation future on the completer, no listener is attached, but the
                // task still runs.
                completer.addCancellationListener(listener, direct)
                // The flag check and the block run on the executor thread, so cancellation that
                // lands before the task starts skips the block entirely.
                executor.execute { if (!cancelled.get()) try { completer.set(worker?.invoke()) } catch (t: Throwable) { completer.setException(t) } }
                // Kind 3 returns this string as its result. Other kinds return Unit.
                return "setForegroundAsync"
            }
            else -> {
                val executor = first as Executor
                val block = second as Function0<*>?
                val cancelled = AtomicBoolean(false)
                val listener = Runnable { cancelled.set(true) }
                val direct = DirectExecutor.INSTANCE
                completer.addCancellationListener(listener, direct)
                executor.execute { if (!cancelled.get()) try { completer.set(block?.invoke()) } catch (t: Throwable) { completer.setException(t) } }
                return Unit
            }
        }
    }

    /**
     * Maps a location-settings failure to the MethodChannel result held in second, using the
     * Activity in first to start a resolution.
     */
    override fun onFailure(error: Exception) {
        val plugin = first as Activity
        val result = second as MethodChannel.Result
        if (error is ResolvableApiException) {
            val code = error.statusCode
            // A ResolvableApiException with a status code other than 6 or 8502 returns here
            // without replying on result.
            if (code != 6) {
                if (code != 8502) {
                    return
                }
                result.error("SERVICE_STATUS_DISABLED", "Failed to get location. Location services disabled", null)
                return
            }
            try {
                // 4097 is the request code the Activity receives back when the resolution flow
                // ends; on a successful launch no reply is sent here.
                error.startResolutionForResult(plugin, 4097)
                return
            } catch (e: IntentSender.SendIntentException) {
                result.error("SERVICE_STATUS_ERROR", "Could not resolve location request", null)
                return
            }
        }
        // Any failure that is not a ResolvableApiException gets this generic error.
        result.error("SERVICE_STATUS_ERROR", "Unexpected error type received", null)
    }

    /**
     * Evaluates key before the params supplier held in second, then passes both results, in that
     * order, to the two-argument factory in first; GeneralSecurityException is declared so Java
     * callers must handle it.
     */
    @Throws(GeneralSecurityException::class)
    fun f(key: () -> Any?): Any? {
        val factory = first as (Any?, Any?) -> Any?
        val params = second as () -> Any?
        return factory(key(), params())
    }

    override fun onDispose() {
        VideoPlayerPlugin.a(first as BinaryMessenger?, second as String?)
    }

    /**
     * Forwards frames to the renderer only while the recording session is active.
     */
    override fun onFrame(frame: VideoFrame?) {
        val recorder = first as RecordingSession
        val renderer = second as ReceivedRecordRenderer
        if (!recorder.isActive()) {
            // The retired flag keeps retire(true) from being requested again for later frames once
            // it has been set; an inactive session drops every frame.
            if (!recorder.retired.get()) {
                recorder.retire(true)
            }
            return
        }
        renderer.onFrame(frame)
    }

    /**
     * Decodes a Flutter channel reply into a Kotlin Result for the callback in first; second holds
     * the channel name used in the connection error.
     */
    override fun reply(o: Any?) {
        when (kind) {
            6 -> {
                val callback = first as (Result<Any?>) -> Unit
                val channelName = second as String?
                if (o is List<*>) {
                    // A list of more than one element is an error triple of code, message and
                    // details; for example ["E1", "bad", null] yields ChannelError("E1", "bad",
                    // null), while [42] yields success(42).
                    if (o.size > 1) {
                        val code = o[0] as String
                        val message = o[1] as String
                        val details = o[2] as String?
                        callback(Result.failure(ChannelError(code, message, details)))
                    } else {
                        callback(Result.success(o[0]))
                    }
                } else {
                    // A reply that is not a list, including null, is reported as a channel-error
                    // naming the channel, e.g. "Unable to establish connection on channel: 'x'."
                    val message = "Unable to establish connection on channel: '$channelName'."
                    callback(Result.failure(ChannelError("channel-error", message, "")))
                }
                return
            }
            7 -> {
                val callback = first as (Result<Any?>) -> Unit
                val channelName = second as String?
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code = o[0] as String
                        val message = o[1] as String
                        val details = o[2] as String?
                        callback(Result.failure(ChannelError(code, message, details)))
                    } else {
                        callback(Result.success(o[0]))
                    }
                } else {
                    val message = "Unable to establish connection on channel: '$channelName'."
                    callback(Result.failure(ChannelError("channel-error", message, "")))
                }
                return
            }
            // Every kind hands the success value on as the reply decoded it.
            8 -> {
                val callback = first as (Result<Any?>) -> Unit
                val channelName = second as String?
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code = o[0] as String
                        val message = o[1] as String
                        val details = o[2] as String?
                        callback(Result.failure(ChannelError(code, message, details)))
                    } else {
                        callback(Result.success(o[0]))
                    }
                } else {
                    val message = "Unable to establish connection on channel: '$channelName'."
                    callback(Result.failure(ChannelError("channel-error", message, "")))
                }
                return
            }
            else -> {
                val callback = first as (Result<Any?>) -> Unit
                val channelName = second as String?
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code = o[0] as String
                        val message = o[1] as String
                        val details = o[2] as String?
                        callback(Result.failure(ChannelError(code, message, details)))
                    } else {
                        callback(Result.success(o[0]))
                    }
                } else {
                    val message = "Unable to establish connection on channel: '$channelName'."
                    callback(Result.failure(ChannelError("channel-error", message, "")))
                }
                return
            }
        }
    }
}
