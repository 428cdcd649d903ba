/*
 * Serves two unrelated setups behind the same fields, depending on which constructor built it. The
 * first stores a timing source, a limit source, a state holder and three LimitCounter instances,
 * and getTimeLimit reads them. The second records every stream's volume from the system
 * AudioManager and backs the recorder methods. Those methods act on a SessionHolder stored in
 * session by start(): pause and resume toggle its pause flags, stop and cancel release it, and
 * getAmplitudes reads its meter. setMuted writes the remembered volumes back when unmuting.
 */
package app.audio

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.util.Log
import bridge.BridgeOptions
import bridge.EventBridge
import adapter.DispatchTask
import dispatch.StateHolder
import limits.LimitCounter
import limits.LimitSource
import limits.LimitState
import recorder.RecordConfig
import rules.LimitRules
import runners.TaskRunnable
import threads.ThreadUtil
import timing.TimingSource
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Holds one of two setups: the limit setup built by the first constructor
 * (used by [getTimeLimit]) or the recorder setup built by the second.
 */
class VolumeController : AmplitudeRecorder {
    /**
     * Each field's type depends on the constructor, so every reader casts to the type its own
     * setup stored.
     */
    @JvmField val plugin: Any?
    @JvmField val options: Any?
    @JvmField val context: Any?
    @JvmField var session: Any? = null
    /**
     * start() and stop() later overwrite these two with the caller's config and callback.
     */
    @JvmField var startListener: Any? = null
    @JvmField var stopListener: Any? = null
    @JvmField val volumes: Any?
    @JvmField val streams: Any?

    constructor(source: TimingSource?, limitSource: LimitSource?, holder: StateHolder?, current: LimitState) {
        plugin = source
        options = limitSource
        context = holder
        session = current
        // Three counters over this instance, told apart by the mode values 1, 0 and 2.
        startListener = LimitCounter(this, 1)
        stopListener = LimitCounter(this, 0)
        volumes = LimitCounter(this, 2)
        streams = LinkedHashMap<Any?, Any?>()
    }

    constructor(plugin: EventBridge?, options: BridgeOptions?, context: Context) {
        this.plugin = plugin
        this.options = options
        this.context = context
        volumes = HashMap<Int, Int>()
        // Seven stream types; the loop below and setMuted both depend on this exact array.
        streams = arrayOf(4, 8, 3, 5, 2, 1, 0)
        (volumes as HashMap<Int, Int>).clear()
        val amplitudes = context.getSystemService("audio") as AudioManager

        // Remember the current volume of every stream so it can be restored after muting.
        for (i in 0 until 7) {
            val stream = (streams as Array<Int>)[i]
            (volumes as HashMap<Int, Int>).put(stream, amplitudes.getStreamVolume(stream))
        }
    }

    /**
     * Needs the bridge from the second constructor; with no attached activity the error is only
     * logged.
     */
    fun logError(error: Exception) {
        Log.e("a", error.message, error)
        val bridge = this.plugin as EventBridge
        val activity: Activity? = bridge.activity
        if (activity != null) {
            activity.runOnUiThread(DispatchTask(29, bridge, error))
        }
    }

    /**
     * Takes the smaller of the limits that apply, and Long.MAX_VALUE when neither does. Example:
     * primary applies at 30000 and secondary doesn't, so min(30000, MAX) returns 30000. Only works
     * on the first constructor's setup, since it casts context to StateHolder.
     */
    fun getTimeLimit(): Long {
        val sum = this.stopListener as LimitCounter
        val activity = (this.context as StateHolder).state as LimitState
        return Math.min(
            if (LimitRules.hasPrimaryLimit(activity)) (LimitRules.primaryLimit(sum) as Long) else Long.MAX_VALUE,
            if (LimitRules.hasSecondaryLimit(activity)) (LimitRules.secondaryLimit(sum) as Long) else Long.MAX_VALUE
        )
    }

    override fun isActive(): Boolean {
        val session = this.session as SessionHolder?
        return session != null && session.isRunning()
    }

    override fun isPaused(): Boolean {
        // Paused means a future exists and the paused flag is set; with no session it is false.
        val session = this.session as SessionHolder? ?: return false
        return session.future != null && session.paused.get()
    }

    override fun start(listener: RecordConfig) {
        this.startListener = listener
        // The new holder replaces session before its task runs on the holder's executor; muting
        // follows only when the config asks for it.
        val holder = SessionHolder(listener, this)
        this.session = holder
        val task = TaskRunnable(14, holder)
        holder.executor.execute(task)
        if (listener.mute) {
            setMuted(true)
        }
    }

    override fun stop(future: Function1<Any?, Unit>?) {
        this.stopListener = future
        val holder = this.session as SessionHolder? ?: return
        // Both pause flags are cleared before resumeSignal is released, so anything woken by the
        // release sees an unpaused session.
        if (holder.isRunning()) {
            holder.pauseRequested.set(false)
            holder.paused.set(false)
            holder.resumeSignal.release()
        }
    }

    override fun pause() {
        val session = this.session as SessionHolder?
        if (session != null && session.isRunning()) {
            session.pauseRequested.set(true)
            session.paused.set(true)
            val bridge = session.owner.plugin as EventBridge
            // State 0 is sent to the bridge right after both pause flags are set.
            bridge.sendState(0)
        }
    }

    override fun resume() {
        val session = this.session as SessionHolder?
        if (session != null) {
            if (session.future != null && session.paused.get()) {
                session.resumeRecording()
            }
        }
    }

    /**
     * A running session is flagged cancelled and released the same way stop() does; a session that
     * isn't running has its worker's executor shut down instead.
     */
    override fun cancel() {
        val session = this.session as SessionHolder?
        if (session != null) {
            if (session.isRunning()) {
                session.cancelled = true
                if (session.isRunning()) {
                    session.pauseRequested.set(false)
                    session.paused.set(false)
                    session.resumeSignal.release()
                }
            } else {
                ThreadUtil.shutdown(session.worker.executor)
            }
        }
    }

    override fun getAmplitudes(): ArrayList<Double> {
        val current = this.session as SessionHolder?
        val meter = if (current != null) current.meter else null
        val level: Double
        if (meter != null) {
            level = meter.decibels
        } else {
            level = -160.0
        }

        val list = ArrayList<Double>()
        // Always two values: the current level, then a fixed -160.0.
        list.add(level)
        list.add(-160.0)
        return list
    }

    fun setMuted(muted: Boolean) {
        val audioManager = (this.context as Context).getSystemService("audio") as AudioManager
        val streamTypes = this.streams as Array<Int>

        for (stream in streamTypes) {
            // Unmuting restores each stream's remembered volume, or 100 for a stream that has none
            // in the map; the last argument passes 0 as the flags.
            audioManager.setStreamVolume(
                stream,
                if (muted) -100 else (volumes as HashMap<Int, Int>).get(stream) ?: 100,
                0
            )
        }
    }

    override fun dispose() {
        // Routes through stop(null), which also sets stopListener to null.
        this.stop(null)
    }
}
