/*
 * Bundles many unrelated single-method callbacks into one class, where each callback casts the
 * captured first and second values to the types it needs and then forwards the call to them. A
 * mismatched pair fails with ClassCastException only when that callback runs. caseId chooses a
 * branch only in startWork and reply, and every other callback assumes one fixed pair of types.
 * reply turns Flutter channel replies into Result values, startWork hands a Completer to an
 * executor together with a shared cancellation flag, and the remaining methods pass media, codec,
 * location, disposal and cipher calls to the captured objects.
 */
package adapter

import analytics.EventCollector
import analytics.EventTime
import analytics.MetricsListener

import android.content.Context
import android.content.IntentSender

import androidx.media3.exoplayer.analytics.AnalyticsListener

import cipher.CipherFactory
import cipher.CipherParams

import codec.CodecInfo
import codec.CodecUtil
import codec.ScoreProvider

import com.valsaza.webrtc.record.ReceivedRecordRenderer
import com.google.android.gms.common.api.ResolvableApiException

import crypto.KeyMaterial

import app.dispatch2.DispatchRunnable

import app.discovery.ForegroundServiceStarter

import future.Completer
import future.CompleterResolver

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.videoplayer.VideoPlayer
import io.flutter.plugins.videoplayer.VideoPlayerPlugin

import java.security.GeneralSecurityException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

import listener.ConnectCallback
import listener.EventConsumer
import listener.ResultCallback

import location.LocationServiceHandler

import media.EventFlags
import media.MediaFormat
import androidx.media3.common.Player

import messages.ReplyError
import messages.StatusReply
import messages.StatusReplyCallback
import messages.StatusReplyHandler
import messages.ValueReply
import messages.ValueReplyCallback
import messages.ValueReplyHandler

import org.webrtc.VideoFrame
import org.webrtc.VideoSink

import recording.RecorderSession

import runtime.Action

import tasks.FailureListener

import work.CancellationListener
import androidx.work.DirectExecutor

/**
 * No method checks caseId against the types of first and second, so whoever builds an adapter must
 * pair each caseId with the types its branch casts to.
 */
class CallbackAdapter(
    val caseId: Int,
    val first: kotlin.Any,
    val second: kotlin.Any
) : CompleterResolver, ResultCallback, ConnectCallback, ScoreProvider, EventConsumer, FailureListener,
    VideoSink, BasicMessageChannel.Reply<Any?>, VideoPlayer.DisposeHandler {

    /**
     * Takes the window index and media period id from the captured dispatcher and passes them,
     * with the captured config, to the listener given as info.
     */
    override fun accept(info: kotlin.Any){
        this.first as MediaSourceEventDispatcher
        this.second as ForegroundConfig
        (info as LoadEventListener).onMediaPeriodCreated(this.first.windowIndex, this.first.mediaPeriodId, this.second)
    }

    /**
     * Case 4 pairs an Executor with a ForegroundServiceStarter, and any other caseId pairs an
     * Executor with an Action; the two branches differ only in the tags passed to the listener and
     * runnable and in the value returned.
     */
    override fun startWork(i: Completer): Any {
        when (caseId) {
            4 -> {
                this.first as Executor
                this.second as ForegroundServiceStarter
                // The same flag goes to both the cancellation listener and the runnable, and the
                // listener is attached before execute, so it is in place before the runnable can
                // start; when future is null, no listener is added.
                val atomicBoolean = AtomicBoolean(false)
                i.future?.addListener(CancellationListener(atomicBoolean, 0), DirectExecutor.INSTANCE)
                this.first.execute(DispatchRunnable(atomicBoolean, i, this.second, 16))
                // This label string is returned only for case 4; the default branch returns Unit.
                return "setForegroundAsync"
            }
            else -> {
                this.first as Executor
                this.second as Action
                val atomicBoolean = AtomicBoolean(false)
                i.future?.addListener(CancellationListener(atomicBoolean, 1), DirectExecutor.INSTANCE)
                this.first.execute(DispatchRunnable(atomicBoolean, i, this.second, 17))
                return Unit
            }
        }
    }

    /**
     * Every case decodes the reply in the same way and differs only in the callback type and the
     * payload cast.
     */
    override fun reply(reply: Any?) {
        when (caseId){
            7 -> {
                this.first as ValueReplyCallback
                this.second as String

                val envelope: Result<ValueReply?>
                // A list with two or more elements is read as an error of code, message and
                // details; for example, ["E1", "bad", null] becomes a failure with
                // ReplyError("E1", "bad", null), while a one-element list becomes a success
                // holding element 0, which may be null.
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val errorDetails = reply[2] as String?
                        envelope = Result.failure(ReplyError(code, message, errorDetails))
                    } else {
                        envelope = Result.success(reply[0] as ValueReply?)
                    }
                } else {
                    // Any reply that is not a list, including null, is reported as a channel-error
                    // that names the channel held in second, with empty details.
                    val error = "Unable to establish connection on channel: '" + this.second + "'."
                    envelope = Result.failure(ReplyError("channel-error", error, ""))
                }
                this.first.onReply(envelope)
            }
            // Same decoding as case 7, delivered to a ValueReplyHandler instead.
            8 -> {
                this.first as ValueReplyHandler
                this.second as String

                val envelope: Result<ValueReply?>
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val errorDetails = reply[2] as String?
                        envelope = Result.failure(ReplyError(code, message, errorDetails))
                    } else {
                        envelope = Result.success(reply[0] as ValueReply?)
                    }
                } else {
                    val error = "Unable to establish connection on channel: '" + this.second + "'."
                    envelope = Result.failure(ReplyError("channel-error", error, ""))
                }
                this.first.onReply(envelope)
            }
            // Same decoding, but the success value is cast to StatusReply.
            9 -> {
                this.first as StatusReplyCallback
                this.second as String

                val envelope: Result<StatusReply?>
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val errorDetails = reply[2] as String?
                        envelope = Result.failure(ReplyError(code, message, errorDetails))
                    } else {
                        envelope = Result.success(reply[0] as StatusReply?)
                    }
                } else {
                    val error = "Unable to establish connection on channel: '" + this.second + "'."
                    envelope = Result.failure(ReplyError("channel-error", error, ""))
                }
                this.first.onReply(envelope)
            }
            else -> {
                // Every caseId other than 7, 8 and 9 lands here, with StatusReply payloads.
                this.first as StatusReplyHandler
                this.second as String

                val envelope: Result<StatusReply?>
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val errorDetails = reply[2] as String?
                        envelope = Result.failure(ReplyError(code, message, errorDetails))
                    } else {
                        envelope = Result.success(reply[0] as StatusReply?)
                    }
                } else {
                    val error = "Unable to establish connection on channel: '" + this.second + "'."
                    envelope = Result.failure(ReplyError("channel-error", error, ""))
                }
                this.first.onReply(envelope)
            }
        }
    }

    /**
     * A frame is passed to the renderer only while the session is active; while it is inactive,
     * each frame only triggers activation unless activation is already under way, and the frame
     * itself is not forwarded.
     */
    override fun onFrame(frame: VideoFrame?) {
        this.first as RecorderSession
        this.second as ReceivedRecordRenderer

        when {
            !this.first.isActive() -> {
                if (!this.first.activating.get()) {
                    this.first.setActive(true)
                }
            }
            else -> {this.second.onFrame(frame)}
        }
    }

    /**
     * The result must be a MetricsListener; its pending update for one track slot is replaced by a
     * new FormatUpdate.
     */
    override fun onResult(result: kotlin.Any?) {
        this.first as EventTime
        this.second as ForegroundConfig

        result as MetricsListener

        val httpHeaders = this.first.periodId
        // Without a period id no session id can be looked up, so nothing is updated.
        if (httpHeaders != null){
            val format = this.second.trackFormat as MediaFormat
            val chunkIndex = this.second.reason
            val sessionId = result.sessionManager.getSessionId(this.first.timeline, httpHeaders)

            val mediaLoadData = FormatUpdate(format, chunkIndex, sessionId)
            // Track types 0 and 2 both update the video slot
            when (this.second.trackType) {
                0 -> {
                    result.pendingVideoUpdate = mediaLoadData
                }
                1 -> {
                    result.pendingAudioUpdate = mediaLoadData
                }
                2 -> {
                    result.pendingVideoUpdate = mediaLoadData
                }
                3 -> {
                    result.pendingTextUpdate = mediaLoadData
                }
                else -> {
                }
            }
        }
    }

    /**
     * Returns 1 only when all three checks pass; a codec whose MIME type equals only the format's
     * alternative MIME type still scores 1 if it supports the format and is compatible with it.
     */
    override fun matchesPlugin(fileLockDuration: kotlin.Any?): Int {
        this.first as Context
        this.second as MediaFormat
        fileLockDuration as CodecInfo

        val mimeType = fileLockDuration.mimeType
        return if ( (mimeType == this.second.mimeType || mimeType == CodecUtil.getAlternativeMimeType(this.second) )
            && fileLockDuration.isFormatSupported(this.first, this.second, false)
            && fileLockDuration.isCompatible(this.second)) {
            1
        } else {
            0
        }
    }

    /**
     * Wraps the given flags together with the collector's event times into one
     * AnalyticsListener.Events and passes it, with the captured player, to the listener's onEvents.
     */
    override fun connect(
        task: kotlin.Any,
        onConnectedListener: EventFlags
    ){
        this.first as EventCollector
        this.second as Player

        task as MetricsListener;task.onEvents(this.second, AnalyticsListener.Events(onConnectedListener, this.first.eventTimes))
    }

    /**
     * The result channel gets an error for every non-ResolvableApiException exception, for status 8502, and when
     * starting the resolution fails with SendIntentException.
     */
    override fun onLocationError(locationResponseException: Exception?) {
        this.first as LocationServiceHandler
        this.second as MethodChannel.Result

        // For a ResolvableApiException, any status other than 6 or 8502 falls into the empty branch,
        // so the result channel gets no reply at all.
        if (locationResponseException is ResolvableApiException) {
            when (locationResponseException.statusCode) {
                6 -> {
                    try {
                        // Hands the handler's activity and the request code 4097 to the
                        // exception's startResolutionForResult; if that throws
                        // SendIntentException, the catch block reports SERVICE_STATUS_ERROR instead.
                        locationResponseException.startResolutionForResult(this.first.activity, 4097)
                    } catch (e: IntentSender.SendIntentException) {
                        this.second.error("SERVICE_STATUS_ERROR", "Could not resolve location request", null)
                    }
                }
                8502 -> {
                    this.second.error("SERVICE_STATUS_DISABLED", "Failed to get location. Location services disabled", null)
                }
                else -> {
                }
            }
        } else {
            this.second.error("SERVICE_STATUS_ERROR", "Unexpected error type received", null)
        }
    }

    /**
     * Passes the captured messenger and the string in second to VideoPlayerPlugin.a when the
     * player is disposed.
     */
    override fun onDispose() {
        this.first as BinaryMessenger
        this.second as String
        VideoPlayerPlugin.a(this.first, this.second)
    }

    /**
     * Returns whatever the factory creates from the key material and the captured parameters; a
     * GeneralSecurityException from create passes straight to the caller.
     */
    @Throws(GeneralSecurityException::class)
    fun decrypt(input: KeyMaterial): Any? {
        this.first as CipherFactory
        this.second as CipherParams

        return this.first.create(input.key(), this.second.parameters())
    }
}
