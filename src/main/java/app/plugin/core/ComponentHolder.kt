@file:Suppress("UNCHECKED_CAST")

package app.plugin.core

import app.discovery.ChannelBinding as PendingTask
import app.playback.dispatch.BackgroundTask as TaskRunnable
import android.content.Context
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.view.Surface
import java.io.File
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.Objects

/**
 * Multi-purpose holder: [kind] selects which role the four slots
 * ([primary], [secondary], [tertiary], [quaternary]) play.
 */
class ComponentHolder {
    @JvmField
    val kind: Int

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    @JvmField
    var tertiary: Any? = null

    @JvmField
    var quaternary: Any? = null

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    fun dispatchTask(task: PendingTask) {
        // Only the task currently held in quaternary is acted on. A task that was finished or
        // replaced is ignored.
        if (quaternary !== task) {
            return
        }
        try {
            if (!isTaskValid(task)) {
                finishTask(task, false)
                return
            }
            // Validity is checked again after isReady, because isReady can run for a while or
            // change state, and the 20-second window may pass.
            val isReady = task.isReady.invoke()
            if (!isTaskValid(task)) {
                finishTask(task, false)
                return
            }
            if (isReady) {
                finishTask(task, true)
                return
            }
            // A task that is not ready yet is rescheduled after 100 ms. Any exception here
            // finishes the task as failed instead of propagating.
            val schedule = secondary as (Long, Any?) -> Any?
            schedule.invoke(100L, task.task)
        } catch (e: Exception) {
            finishTask(task, false)
        }
    }

    fun releaseEgl() {
        // Surface and context are destroyed before eglTerminate, which invalidates every handle of
        // the display. Teardown is skipped when no display is held.
        if (!Objects.equals(primary as EGLDisplay?, EGL14.EGL_NO_DISPLAY)) {
            EGL14.eglDestroySurface(primary as EGLDisplay?, tertiary as EGLSurface?)
            EGL14.eglDestroyContext(primary as EGLDisplay?, secondary as EGLContext?)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(primary as EGLDisplay?)
        }

        (quaternary as Surface?)?.release()

        // The slots are reset to EGL's "no" values, so the display check above skips EGL teardown
        // on a later call.
        primary = EGL14.EGL_NO_DISPLAY
        secondary = EGL14.EGL_NO_CONTEXT
        tertiary = EGL14.EGL_NO_SURFACE

        quaternary = null
    }

    fun setDefaultIvSize() {
        secondary = 12
    }

    @Throws(GeneralSecurityException::class)
    fun setIvSize(ivSize: Int) {
        // Only 12-byte and 16-byte IVs are accepted.
        if (ivSize != 12 && ivSize != 16) {
            throw GeneralSecurityException(
                String.format(
                    "Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes",
                    ivSize,
                ),
            )
        }
        secondary = ivSize
    }

    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySize(keySize: Int) {
        when (kind) {
            27 -> {
                // 16, 24 and 32 bytes are AES-128, AES-192 and AES-256.
                if (keySize != 16 && keySize != 24 && keySize != 32) {
                    throw InvalidAlgorithmParameterException(
                        String.format(
                            "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                            keySize,
                        ),
                    )
                }
                primary = keySize
            }

            else -> {
                if (keySize != 16 && keySize != 24 && keySize != 32) {
                    throw InvalidAlgorithmParameterException(
                        String.format(
                            "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                            keySize,
                        ),
                    )
                }
                primary = keySize
            }
        }
    }

    fun setTagSize() {
        when (kind) {
            27 -> tertiary = 16
            else -> tertiary = 16
        }
    }

    fun startTask(
        binding: Any,
        isValid: () -> Boolean,
        isReady: () -> Boolean,
        onFinish: (Boolean) -> Unit,
    ) {
        // Only one task may be pending at a time; a second start throws IllegalStateException.
        check(quaternary == null)
        val task = PendingTask(binding, (primary as () -> Number).invoke().toLong(), isValid, isReady, onFinish)
        // The runnable is the one the scheduler receives and the canceller removes in finishTask.
        task.task = TaskRunnable(20, this, task)
        quaternary = task
        dispatchTask(task)
    }

    /** Cancels the pending task; a non-null [binding] must match the task's own binding. */
    fun cancelTask(binding: Any?) {
        val task = quaternary as PendingTask?
        if (task == null || binding != null && binding !== task.binding) {
            return
        }
        finishTask(task, false)
    }

    fun isTaskValid(task: PendingTask): Boolean {
        if (quaternary === task && task.isValid.invoke()) {
            // The elapsed time must lie in [0, 20000). A clock that appears to run backwards also
            // counts as invalid.
            val elapsed = (primary as () -> Number).invoke().toLong() - task.startedAt
            // quaternary is checked again because task.isValid may have finished or replaced the
            // task.
            if (quaternary === task && elapsed >= 0L && elapsed < 20000L) {
                return true
            }
        }
        return false
    }

    fun finishTask(task: PendingTask, succeeded: Boolean) {
        if (quaternary !== task) {
            return
        }
        // The slot is cleared before the callbacks run. Re-entrant calls then see no pending task,
        // and onFinish may start a new one.
        quaternary = null
        try {
            (tertiary as (Any?) -> Any?).invoke(task.task)
        } finally {
            // onFinish runs even when the canceller in tertiary throws.
            task.onFinish.invoke(succeeded)
        }
    }

    fun getNativeLibraryFile(context: Context): File {
        // mapLibraryName("flutter") gives "libflutter.so" on Android.
        val libName = System.mapLibraryName("flutter")
        return File(context.getDir("lib", 0), libName)
    }

    fun makeCurrent() {
        val display = primary as EGLDisplay?
        val surface = tertiary as EGLSurface?
        if (!EGL14.eglMakeCurrent(display, surface, surface, secondary as EGLContext?)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    fun releaseCurrent() {
        val display = primary as EGLDisplay?
        val surface = EGL14.EGL_NO_SURFACE
        // Releasing uses the "no" surface and context, but keeps the display.
        if (!EGL14.eglMakeCurrent(display, surface, surface, EGL14.EGL_NO_CONTEXT)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    constructor(clock: Function0<*>, scheduler: Function<*>?, canceller: Function<*>?, kind: Int) {
        this.kind = kind
        primary = clock
        secondary = scheduler
        // quaternary stays null here, meaning no task is pending.
        tertiary = canceller
    }

    /**
     * A navigation capture's listener slots: [quaternary] is the navigation handler that owns the
     * capture, [primary] the call that ends it when the GPS provider is switched off; the location
     * and orientation listeners go into [secondary] and [tertiary] once registered.
     */
    constructor(owner: Any?, onProviderDisabled: Function0<*>?) {
        kind = 30
        quaternary = owner
        primary = onProviderDisabled
    }

    // LocalMediaPlugin's two coordinators. Kind 10 holds the media owner in quaternary, with the
    // clock in primary and the eligibility and resumed-activity conditions in secondary and
    // tertiary. Kind 11 is the startTask scheduler, whose pending task stands in quaternary.
    var current: Any?
        get() = quaternary
        set(value) {
            quaternary = value
        }

    fun readyCheck(): Boolean = (secondary as () -> Any?).invoke() == true

    fun allowedCheck(): Boolean = (tertiary as () -> Any?).invoke() == true

    /** The clock reading that a new owner keeps as its id. */
    fun nextId(): Long = (primary as () -> Number).invoke().toLong()

    /**
     * validateClaim for a media owner: a confirmed owner needs only the eligibility condition, an
     * unconfirmed one also the resumed activity and less than 20000 ms since its claim. A failed
     * check marks the owner invalidated for good.
     */
    fun isCurrent(owner: app.discovery.MediaOwner): Boolean {
        if (quaternary === owner && !owner.closed && !owner.invalidated) {
            if (readyCheck() && (owner.confirmed || allowedCheck() && nextId() - owner.id < 20000L)) {
                return true
            }
            owner.invalidated = true
        }
        return false
    }

    fun isClaimReady(owner: app.discovery.MediaOwner): Boolean = isCurrent(owner)

    /** isOwnedClaim for a media owner: the current, unreleased owner holding that recording. */
    fun hasRecording(owner: app.discovery.MediaOwner, recordingToken: String?): Boolean =
        quaternary === owner && !owner.closed && owner.recordingToken == recordingToken

    fun isOwnedClaim(owner: app.discovery.MediaOwner, recordingToken: String?): Boolean =
        hasRecording(owner, recordingToken)

    /** isListenerClaim for a media owner: a confirmed, active listener holding that recording. */
    fun matchesRecording(owner: app.discovery.MediaOwner, recordingToken: String?, kind: app.discovery.RecordingKind?): Boolean =
        isCurrent(owner) && owner.mode == app.discovery.MediaMode.LISTENER && owner.confirmed && owner.active &&
            hasRecording(owner, recordingToken) && owner.recordingKind === kind && !owner.recordingPending

    /** The recording completion's names for isCurrent and isOwnedClaim. */
    fun isActive(owner: app.discovery.MediaOwner): Boolean = isCurrent(owner)

    fun deactivate(owner: app.discovery.MediaOwner, recordingToken: String?): Boolean = hasRecording(owner, recordingToken)

    fun cancel(binding: Any?) = cancelTask(binding)

    fun start(binding: Any, isValid: () -> Any?, isReady: () -> Any?, onFinish: (Boolean) -> Any?) =
        startTask(binding, { isValid() == true }, { isReady() == true }, { onFinish(it) })

    companion object {
        /** Removes every entry whose expiry time is at or before [nowMs]. */
        @JvmStatic
        fun removeExpired(nowMs: Long, exclusions: HashMap<Any?, Any?>) {
            // Keys are collected first because removing from a HashMap while iterating its entries
            // throws ConcurrentModificationException.
            val expiredKeys = ArrayList<Any?>()
            for (entry in exclusions.entries) {
                // An expiry equal to nowMs counts as expired.
                if ((entry.value as Long) <= nowMs) {
                    expiredKeys.add(entry.key)
                }
            }
            for (i in 0 until expiredKeys.size) {
                exclusions.remove(expiredKeys[i])
            }
        }

        @JvmStatic
        fun checkEglError(operation: String) {
            val error = EGL14.eglGetError()
            // 12288 is EGL_SUCCESS.
            if (error != 12288) {
                throw RuntimeException(operation + ": EGL error: 0x" + Integer.toHexString(error))
            }
        }
    }
}
