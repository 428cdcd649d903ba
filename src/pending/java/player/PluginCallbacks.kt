package player

import Q4.G_2
import R4.f0_2
import W1.o_2
import a0.n_2
import a0.p
import app.ble.channel.C0_2
import app.ble.channel.D0_2
import app.ble.channel.E0_2
import app.ble.channel.F0_2
import app.ble.channel.F_2
import app.ble.channel.S_2
import app.ble.channel.V_2
import android.content.Context
import android.content.IntentSender
import com.valsaza.webrtc.record.ReceivedRecordRenderer
import com.google.android.gms.common.api.s_2
import com.google.android.gms.common.internal.x_2
import d0.k_2
import d0.l_2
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
import q0.w_2
import t3.A
import t3.B_2
import x0.N_2

// Callback holding two captured values; [kind] selects the body where one
// interface method serves several callers.
class PluginCallbacks : VideoSink, t.j_2, d3.b_2, BasicMessageChannel.Reply<Any?>, l_2, k_2,
    VideoPlayer.DisposeHandler, w_2, d0.g_2 {

    /**
     * Only d and reply branch on kind. Every other method uses first and second directly, whatever
     * kind is.
     */
    @JvmField
    val kind: Int

    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    constructor(context: Context?, format: p?) {
        // Kind 13 stores format in first and context in second, the order that c reads them.
        kind = 13
        second = context
        first = format
    }

    override fun a(o: Any?) {
        val origin = first as i0.a_2
        val loadInfo = second as u0.g_2
        val metrics = o as i0.i_2
        val timeline = origin.d
        // Does nothing when origin has no timeline.
        if (timeline != null) {
            val format = loadInfo.p as p
            val reason = loadInfo.m
            val sessions = metrics.c
            val period = origin.b
            val sessionId = sessions.c(period, timeline)
            val pending = F4.i_2(format, reason, sessionId)
            // Values 0 and 2 share slot p. Any value other than 0 to 3 leaves metrics unchanged.
            when (loadInfo.l) {
                0, 2 -> metrics.p = pending
                1 -> metrics.q_2 = pending
                3 -> metrics.r = pending
            }
        }
    }

    override fun accept(o: Any?) {
        val origin = first as m0.e_2
        val loadInfo = second as u0.g_2?
        (o as N_2).a(origin.a, origin.b, loadInfo)
    }

    override fun b(o: Any?, flags: n_2?) {
        val source = first as i0.f_2
        val format = second as a0.N_2?
        val listener = o as i0.b_2?
        val wrapped = x_2(flags, source.o)
        (listener as i0.i_2).k(format, wrapped)
    }

    override fun c(o: Any?): Int {
        val context = second as Context?
        val format = first as p
        val info = o as q0.p
        val mime = info.b
        // The mime must match format.n or the alternative from q0.x_2.c, or the result is 0 before
        // any capability check.
        if (!mime.equals(format.n) && !mime.equals(q0.x_2.c(format))) {
            return 0
        }
        // 1 only when both checks pass. The false passed to c is forwarded as given.
        if (info.c(context, format, false) && info.d(format)) {
            return 1
        }
        return 0
    }

    override fun d(completer: t.i_2): Any? {
        when (kind) {
            3 -> {
                val executor = first as Executor
                val worker = second as G_2?
                val cancelled = AtomicBoolean(false)
                val listener = o_2(cancelled, 0)
                val direct = W1.k_2.INSTANCE
                val future = completer.c
                // With no future on the completer, no listener is attached, but the task still
                // runs.
                future?.a(listener, direct)
                executor.execute(P.n_2(cancelled, completer, worker, 13))
                // Kind 3 returns this string as its result. Other kinds return X4.k_2.a.
                return "setForegroundAsync"
            }
            else -> {
                val executor = first as Executor
                val block = second as l5.a_2?
                val cancelled = AtomicBoolean(false)
                val listener = o_2(cancelled, 1)
                val direct = W1.k_2.INSTANCE
                val future = completer.c
                future?.a(listener, direct)
                executor.execute(P.n_2(cancelled, completer, block, 14))
                return X4.k_2.a
            }
        }
    }

    override fun e(error: Exception?) {
        val plugin = first as Y3.f_2
        val result = second as MethodChannel.Result
        if (error is s_2) {
            val code = error.k.k
            // Code 6 attempts resolution with request code 4097, and 8502 reports disabled
            // services. Any other status code returns without calling result.
            if (code != 6) {
                if (code != 8502) {
                    return
                }
                result.error("SERVICE_STATUS_DISABLED", "Failed to get location. Location services disabled", null)
                return
            }
            try {
                // A successful start returns without completing result.
                error.a(plugin.k, 4097)
                return
            } catch (e: IntentSender.SendIntentException) {
                result.error("SERVICE_STATUS_ERROR", "Could not resolve location request", null)
                return
            }
        }
        result.error("SERVICE_STATUS_ERROR", "Unexpected error type received", null)
    }

    @Throws(GeneralSecurityException::class)
    fun f(key: k3.f_2): Any? {
        val factory = first as A
        val params = second as B_2
        // Each key's part is paired with the params part. A GeneralSecurityException from the
        // factory propagates.
        return factory.a(key.a(), params.a())
    }

    override fun onDispose() {
        VideoPlayerPlugin.a(first as BinaryMessenger?, second as String?)
    }

    override fun onFrame(frame: VideoFrame?) {
        val recorder = first as f0_2
        val renderer = second as ReceivedRecordRenderer
        // Frames are dropped while recorder.d() is false. f(true) is called only while h is unset.
        if (!recorder.d()) {
            if (!recorder.h.get()) {
                recorder.f(true)
            }
            return
        }
        renderer.onFrame(frame)
    }

    override fun reply(o: Any?) {
        when (kind) {
            6 -> {
                val callback = first as E0_2
                val channelName = second as String?
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code = o[0] as String
                        val message = o[1] as String
                        val details = o[2] as String?
                        callback.a(X4.h_2(W1.B_2.i(F_2(code, message, details))))
                    } else {
                        callback.a(X4.h_2(o[0] as V_2?))
                    }
                } else {
                    // A non-list reply is reported as a channel-error naming the channel, with
                    // empty details.
                    val message = "Unable to establish connection on channel: '$channelName'."
                    callback.a(X4.h_2(W1.B_2.i(F_2("channel-error", message, ""))))
                }
                return
            }
            7 -> {
                val callback = first as D0_2
                val channelName = second as String?
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code = o[0] as String
                        val message = o[1] as String
                        val details = o[2] as String?
                        callback.a(X4.h_2(W1.B_2.i(F_2(code, message, details))))
                    } else {
                        callback.a(X4.h_2(o[0] as V_2?))
                    }
                } else {
                    val message = "Unable to establish connection on channel: '$channelName'."
                    callback.a(X4.h_2(W1.B_2.i(F_2("channel-error", message, ""))))
                }
                return
            }
            // Kinds 8 and above decode the success value as S_2. Kinds 6 and 7 use V_2.
            8 -> {
                val callback = first as C0_2
                val channelName = second as String?
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code = o[0] as String
                        val message = o[1] as String
                        val details = o[2] as String?
                        callback.a(X4.h_2(W1.B_2.i(F_2(code, message, details))))
                    } else {
                        callback.a(X4.h_2(o[0] as S_2?))
                    }
                } else {
                    val message = "Unable to establish connection on channel: '$channelName'."
                    callback.a(X4.h_2(W1.B_2.i(F_2("channel-error", message, ""))))
                }
                return
            }
            else -> {
                val callback = first as F0_2
                val channelName = second as String?
                if (o is List<*>) {
                    if (o.size > 1) {
                        val code = o[0] as String
                        val message = o[1] as String
                        val details = o[2] as String?
                        callback.a(X4.h_2(W1.B_2.i(F_2(code, message, details))))
                    } else {
                        callback.a(X4.h_2(o[0] as S_2?))
                    }
                } else {
                    val message = "Unable to establish connection on channel: '$channelName'."
                    callback.a(X4.h_2(W1.B_2.i(F_2("channel-error", message, ""))))
                }
                return
            }
        }
    }
}
