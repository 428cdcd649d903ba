/*
 * Connects a Flutter method channel to an Android foreground media service. Dart calls present a
 * media owner, move it through its states, start or stop its recordings and release it. The plugin
 * keeps at most one owner per instance and shows one ongoing notification for it. It stops the
 * owner when permissions, notifications or the engine go away. "present" claims the owner in
 * mediaCoordinator, reserves the shared ChannelState runtime and starts LocalMediaService.
 * Recording requests pass through recordingCoordinator, and createRecordingBinding later binds the
 * recording session. releaseOwner and stopMedia undo that state, and the companion instance marks
 * the one plugin allowed to present.
 */
package app.discovery

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.callbacks.BoundCallback
import app.dispatch.CallDispatcher
import app.functions.BoundFunction
import app.plugin.core.ComponentHolder
import app.suppliers.IndexedSupplier
import fr.talremex.nonetchat.LocalMediaService
import fr.talremex.nonetchat.MainActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale

internal class LocalMediaPlugin : FlutterPlugin, ActivityAware {
    @JvmField
    var channel: MethodChannel? = null
    @JvmField
    var messenger: io.flutter.plugin.common.BinaryMessenger? = null

    /**
     * Set only in onAttachedToEngine. Permission checks, notifications and service intents all
     * read it, so using them before attach throws for an uninitialized lateinit.
     */
    lateinit var appContext: Context

    var activity: Activity? = null
    /**
     * Holds the in-flight recording request: an on "recording" call requires its current to be
     * null, and onDetachedFromEngine calls its cancel with null.
     */
    val recordingCoordinator = ComponentHolder(
        IndexedSupplier(17),
        BoundFunction(2, this),
        BoundCallback(6, this),
        11,
    )
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Tracks the current MediaOwner and hands out owner ids. "present" claims it by setting
     * current, and releaseOwner and stopMedia retire or clear it.
     */
    @JvmField
    val mediaCoordinator = ComponentHolder(
        IndexedSupplier(18),
        MediaCondition(this, 0),
        MediaCondition(this, 1),
        10,
    )
    @JvmField
    var normalMode = false
    @JvmField
    var owner: MediaOwner? = null
    @JvmField
    var pendingResult: MethodChannel.Result? = null
    @JvmField
    var mediaService: LocalMediaService? = null
    @JvmField
    var pendingRequest: RecordingRequest? = null
    @JvmField
    var session: RecordingBinding? = null
    /** The accessors SessionReleaseListener (Java) calls; the field stays @JvmField for the other Java readers. */
    fun getSession(): RecordingBinding? = session
    /** RecordingPolicy (Java) posts through this accessor; the field stays @JvmField. */
    fun getMainHandler(): Handler = mainHandler
    fun setSession(value: RecordingBinding?) {
        session = value
    }
    @JvmField
    var attachCount = 0
    /**
     * Notification texts copied from "present"; recordingBodyText replaces bodyText while a
     * recording is shown.
     */
    var titleText = ""
    var bodyText = ""
    var stopText = ""
    var stoppingText = ""
    @JvmField
    var recordingBodyText = ""

    /**
     * Only the first plugin to attach becomes instance. A later plugin leaves instance pointing at
     * the first, so its "present" fails the instance check.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        appContext = binding.applicationContext
        messenger = binding.binaryMessenger
        attachCount++
        if (instance == null) instance = this
        channel = MethodChannel(binding.binaryMessenger, "org.example.nonetchat/local_media")
            .also { it.setMethodCallHandler(CallDispatcher(5, this)) }
    }

    /**
     * Failed check, require and error calls throw rather than answering through result.error. Most
     * branches answer only on success, while "present" leaves its result stored for a later
     * answer.
     */
    fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "present" -> {
                // Presenting needs this plugin to be the registered instance with no owner yet, a
                // resumed activity, and notifications not blocked for the app or the media
                // channel.
                check(
                    instance === this &&
                        owner == null &&
                        isActivityResumed() &&
                        notificationsEnabled(),
                )
                val role = call.argument<String>("role")
                // A missing role reads as null and falls to the invalid branch.
                val mode = when (role) {
                    "listener" -> MediaMode.LISTENER
                    "monitor" -> MediaMode.MONITOR
                    else -> throw IllegalArgumentException("Invalid media role")
                }
                // Monitor mode needs microphone permission up front; listener mode skips it.
                if (mode == MediaMode.MONITOR) {
                    check(
                        ContextCompat.checkSelfPermission(
                            appContext, Manifest.permission.RECORD_AUDIO
                        ) == PackageManager.PERMISSION_GRANTED,
                    )
                }
                // The camera is requested only when the argument is boolean true; a string "true"
                // or the number 1 counts as false.
                val camera = call.argument<Any?>("camera") == true
                if (camera) {
                    check(
                        mode == MediaMode.MONITOR &&
                            ContextCompat.checkSelfPermission(
                                appContext, Manifest.permission.CAMERA
                            ) == PackageManager.PERMISSION_GRANTED,
                    )
                }
                // Each text must be non-blank and at most 256 characters. These throw before any
                // field of the plugin is changed.
                val title = call.limitedArgument("title")
                val body = call.limitedArgument("body")
                val stop = call.limitedArgument("stop")
                val stopping = call.limitedArgument("stopping")
                normalMode = call.argument<Any?>("normalMode") == true
                val token = call.argument<String>("token").orEmpty()
                val account = call.argument<String>("account").orEmpty()
                // A claim needs no current owner, both coordinator checks passing, and a token of
                // exactly 24 letters, digits, underscores or dashes. The account must be non-blank
                // and at most 256 characters. A 23-character token, for example, gives null and
                // the error below.
                val claimed = if (
                    mediaCoordinator.current == null &&
                    mediaCoordinator.readyCheck() &&
                    mediaCoordinator.allowedCheck() &&
                    (!camera || mode == MediaMode.MONITOR) &&
                    Regex("^[A-Za-z0-9_-]{24}$").matches(token) &&
                    !account.isBlank() && account.length <= 256
                ) {
                    MediaOwner(token, account, mode, mediaCoordinator.nextId(), camera)
                        .also { mediaCoordinator.current = it }
                } else {
                    null
                }
                val owner = claimed ?: error("Media purpose unavailable")
                this.owner = owner
                val runtime = ChannelState.runtime
                val reserved = runtime.reservedOwner
                // Another owner holds the shared runtime. The new owner is retired and closed and
                // the coordinator freed, so the failed present leaves no current owner behind.
                if (reserved != null && reserved !== owner) {
                    if (mediaCoordinator.current === owner) {
                        owner.retired = true
                        owner.closed = true
                        owner.active = false
                        owner.capturing = false
                        owner.confirmed = false
                        mediaCoordinator.current = null
                    }
                    this.owner = null
                    error("Media runtime already reserved")
                }
                // releaseOwner drops this reservation only while it still points at this owner.
                runtime.reservedOwner = owner
                titleText = title
                bodyText = body
                stopText = stop
                stoppingText = stopping
                // The call is not answered here. It stays in pendingResult for a later answer, or
                // is failed by cancelPresentation or "release".
                this.pendingResult = result
                try {
                    ContextCompat.startForegroundService(
                        appContext,
                        Intent(appContext, LocalMediaService::class.java)
                            .setAction("fr.talremex.nonetchat.START_LOCAL_MEDIA")
                            .putExtra("token", owner.token),
                    )
                } catch (error: Exception) {
                    // If the service cannot be started, an unconfirmed owner is released and the
                    // stored result gets CANCELLED. The exception is not rethrown, so that error
                    // is the call's only answer.
                    cancelPresentation(owner)
                }
            }
            "state" -> {
                // Answers false and stops the owner once it is no longer current, notifications
                // are blocked or a permission was revoked. currentOwner throws first if token or
                // account differ.
                val owner = currentOwner(call)
                val ready = mediaCoordinator.isCurrent(owner) &&
                    notificationsEnabled() && canUseMedia(owner)
                if (!ready) stopMedia(owner.token)
                result.success(ready)
            }
            "active" -> {
                val owner = currentOwner(call)
                val ready = notificationsEnabled() && canUseMedia(owner)
                // An owner becomes active once, after confirmation. A monitor must have called
                // capture first, and activation clears capturing again.
                check(
                    ready &&
                        mediaCoordinator.isCurrent(owner) &&
                        owner.confirmed &&
                        !owner.active &&
                        (owner.mode != MediaMode.MONITOR || owner.capturing),
                )
                owner.active = true
                owner.capturing = false
                result.success(true)
            }
            "capture" -> {
                val owner = currentOwner(call)
                // Only a confirmed monitor that is neither active nor already capturing may
                // capture, so for monitors the order is capture, then active.
                check(
                    canUseMedia(owner) && notificationsEnabled() &&
                        mediaCoordinator.isCurrent(owner) &&
                        owner.confirmed &&
                        owner.mode == MediaMode.MONITOR &&
                        !owner.active &&
                        !owner.capturing,
                )
                owner.capturing = true
                result.success(true)
            }
            "recordingCapabilities" -> result.success(2)
            "recording" -> {
                val owner = currentOwner(call)
                val privateToken = call.argument<String>("recordingToken").orEmpty()
                // "on" is mandatory, while a missing recordingKind means audio.
                val on = call.argument<Boolean>("on") ?: error("Invalid recording state")
                val kind = when (call.argument<String>("recordingKind")) {
                    null, "audio" -> RecordingKind.AUDIO
                    "audioVideo" -> RecordingKind.AUDIO_VIDEO
                    else -> error("Invalid recording kind")
                }
                // The body is read only for on requests and is empty for off.
                val body = (if (on) call.argument<String>("body") else null).orEmpty()
                // A call matching the live session's owner and token passes only as an on request
                // with the same kind. It answers true without starting anything.
                val active = session
                if (active != null && active.recorder?.isActive() == true && active.owner === owner &&
                    active.token == privateToken
                ) {
                    check(
                        on && active.kind == kind &&
                            active.recorder!!.isActive(),
                    )
                    result.success(true)
                    return
                }
                if (on) {
                    // An on request needs an empty recordingCoordinator and an active, confirmed
                    // owner. A listener also needs allowedCheck. Once an owner has a recording
                    // token, only that token with the same kind passes: with token T set as audio,
                    // T with audioVideo fails.
                    check(recordingCoordinator.current == null)
                    require(body.isNotBlank() && body.length <= 256)
                    check(
                        notificationsEnabled() &&
                            mediaCoordinator.isCurrent(owner) &&
                            owner.active &&
                            owner.confirmed &&
                            (owner.mode != MediaMode.LISTENER ||
                                mediaCoordinator.allowedCheck()) &&
                            Regex("^[A-Za-z0-9_-]{24}$").matches(privateToken) &&
                            (
                                owner.recordingToken == null ||
                                    owner.recordingToken == privateToken &&
                                    owner.recordingKind == kind
                                ),
                    )
                    owner.recordingToken = privateToken
                    owner.recordingKind = kind
                    owner.recordingPending = false
                    recordingBodyText = body
                } else {
                    // Stopping a recording the coordinator does not hold for this owner and token
                    // is a no-op that still answers true.
                    if (!mediaCoordinator.hasRecording(owner, privateToken)) {
                        result.success(true)
                        return
                    }
                    // A pending start of the same recording is cancelled so the stop can go ahead.
                    // The check that follows then throws if any other request is still in flight.
                    val pending = pendingRequest
                    if (pending != null && pending.owner === owner &&
                        pending.token == privateToken && pending.on
                    ) {
                        recordingCoordinator.cancel(pending)
                    }
                    check(recordingCoordinator.current == null)
                }
                val request = RecordingRequest().apply {
                    this.owner = owner
                    token = privateToken
                    this.on = on
                }
                val ownerVersion = attachCount
                // Set before the notification is built, so an off request already hides the
                // recording details.
                pendingRequest = request
                try {
                    // Notification id 889 is shared with releaseOwner's cancel and stopMedia's
                    // notify, so this replaces the owner's ongoing notification.
                    notificationManager().notify(889, buildNotification(owner, owner.retired, !on))
                    // The call's result goes to the completion object, so this branch does not
                    // answer the call itself.
                    recordingCoordinator.start(
                        request,
                        RecordingValidation(this, ownerVersion, owner, privateToken, kind, on),
                        RecordingReadiness(this, owner, privateToken, on, body, kind),
                        RecordingCompletion(this, request, ownerVersion, result, on, owner, privateToken, kind),
                    )
                } catch (error: Exception) {
                    // Clears the field only if no newer request replaced it, then rethrows so the
                    // failure reaches the dispatcher.
                    if (pendingRequest === request) pendingRequest = null
                    throw error
                }
            }
            "release" -> {
                // Releasing with no owner succeeds silently. Otherwise token and account must
                // match, and a still-waiting present result is failed before release. releaseOwner
                // throws while the owner keeps a recording token.
                if (owner == null) {
                    result.success(null)
                    return
                }
                val owner = currentOwner(call)
                pendingResult?.error("CANCELLED", "Media presentation retired", null)
                pendingResult = null
                releaseOwner(owner)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Listeners always pass. Monitors need microphone permission, and camera permission too when
     * the camera was requested.
     */
    fun canUseMedia(owner: MediaOwner): Boolean =
        owner.mode != MediaMode.MONITOR ||
            ContextCompat.checkSelfPermission(
                appContext, Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED &&
            (!owner.camera || ContextCompat.checkSelfPermission(
                appContext, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED)

    /**
     * Does nothing unless the owner is this plugin's owner. An unconfirmed owner is released
     * fully, with failures swallowed, while a confirmed one goes through stopMedia. stopMedia
     * calls back here only for unconfirmed owners, so the two never recurse. The pending result is
     * taken before that work and failed once afterwards.
     */
    fun cancelPresentation(owner: MediaOwner) {
        if (this.owner !== owner) return
        val pending = pendingResult
        pendingResult = null
        if (!owner.confirmed) {
            try {
                releaseOwner(owner)
            } catch (error: Exception) {
                // Release failures are ignored here.
            }
        } else {
            stopMedia(owner.token)
        }
        pending?.error("CANCELLED", "Media presentation not confirmed", null)
    }

    /** LocalMediaService's names: the gate a started owner must pass, and its checks and cancel. */
    @JvmField
    val mediaGate = MediaGate(this)

    /**
     * Thin aliases under the names the service uses.
     */
    fun notificationsAllowed(): Boolean = notificationsEnabled()

    fun hasPermissions(owner: MediaOwner): Boolean = canUseMedia(owner)

    fun cancelOwner(owner: MediaOwner) = cancelPresentation(owner)

    fun notificationManager(): NotificationManager =
        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Throws when there is no owner or when the call's token or account differ. Comparing as Any?
     * means a non-string argument never matches.
     */
    fun currentOwner(call: MethodCall): MediaOwner =
        checkNotNull(owner) { "No media owner" }.also { current ->
            check(
                call.argument<Any?>("token") == current.token &&
                    call.argument<Any?>("account") == current.account,
            )
        }

    /**
     * On API 26 and later the low-importance channel is registered on every build, named from
     * titleText.
     */
    fun buildNotification(owner: MediaOwner, stopping: Boolean, recordingStopped: Boolean): Notification {
        val token = owner.token
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager().createNotificationChannel(
                NotificationChannel(
                    "nonetchat_local_media_v1",
                    titleText,
                    NotificationManager.IMPORTANCE_LOW,
                ),
            )
        }
        // The token in the data URI makes each owner's stop intent distinct, although the request
        // code is fixed at 889.
        val stopIntent = Intent(appContext, LocalMediaService::class.java)
            .setAction("fr.talremex.nonetchat.STOP_LOCAL_MEDIA")
            .setData(Uri.parse("nonetchat-media:" + token))
            .putExtra("token", token)
        val stopService = PendingIntent.getService(
            appContext,
            889,
            stopIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // Tapping the notification opens MainActivity.
        val openApp = PendingIntent.getActivity(
            appContext,
            889,
            Intent(appContext, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // A recording that is being switched off no longer shows its details.
        val stoppingRecording = recordingStopped ||
            pendingRequest.let { it != null && it.owner === owner && !it.on }
        // The extras always carry the media token. They add the recording token and kind only
        // while a recording is shown.
        val extras = Bundle()
        extras.putString("org.example.nonetchat.MEDIA_PURPOSE", token)
        if (!stoppingRecording) {
            val recordingToken = owner.recordingToken
            if (recordingToken != null) {
                extras.putString("org.example.nonetchat.RECORDING_PURPOSE", recordingToken)
                val kind = owner.recordingKind
                if (kind != null) {
                    extras.putString(
                        "org.example.nonetchat.RECORDING_KIND",
                        if (kind == RecordingKind.AUDIO_VIDEO) "audioVideo" else "audio",
                    )
                }
            }
        }
        return NotificationCompat.Builder(appContext, "nonetchat_local_media_v1")
            .addExtras(extras)
            .setSmallIcon(2131165303)
            .setContentTitle(titleText)
            .setContentText(
                when {
                    // Text priority: stopping text first, then the recording body while a
                    // recording is shown, else the plain body. An off recording request passes
                    // recordingStopped true, so it shows bodyText.
                    stopping -> stoppingText
                    !stoppingRecording && owner.recordingToken != null -> recordingBodyText
                    else -> bodyText
                },
            )
            .setContentIntent(openApp)
            .setDeleteIntent(stopService)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setLocalOnly(true)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .addAction(0, stopText, stopService)
            .build()
    }

    /**
     * Returns false when app notifications are off or the media channel exists with importance
     * NONE. A channel not yet created counts as enabled.
     */
    fun notificationsEnabled(): Boolean {
        if (!NotificationManagerCompat.from(appContext).areNotificationsEnabled()) return false
        if (Build.VERSION.SDK_INT >= 26) {
            val notificationChannel = notificationManager().getNotificationChannel("nonetchat_local_media_v1")
            if (notificationChannel != null &&
                notificationChannel.importance == NotificationManager.IMPORTANCE_NONE
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Must run on the main thread with this plugin's own messenger, with channel set, this plugin
     * registered and its activity resumed. The owner must match token and account, and the
     * recording token and kind must match the coordinator's recording.
     */
    fun createRecordingBinding(
        messenger: BinaryMessenger?,
        token: String?,
        account: String,
        recordingToken: String?,
        kindName: String,
        accountHash: String?,
    ): RecordingBinding {
        check(
            Looper.myLooper() == Looper.getMainLooper() &&
                this.messenger === messenger &&
                channel != null &&
                instance === this &&
                isActivityResumed(),
        )
        val owner = owner ?: error("Missing original media owner")
        check(owner.token == token && owner.account == account)
        // The caller proves the account through its SHA-256 hex digest.
        val digest = MessageDigest.getInstance("SHA-256").digest(account.toByteArray(Charsets.UTF_8))
        // %064x pads to 64 lowercase hex digits and BigInteger(1, ...) keeps the value positive. A
        // digest starting with a zero byte still gives 64 characters, while an uppercase hash
        // fails.
        check(String.format(Locale.ROOT, "%064x", BigInteger(1, digest)) == accountHash)
        val kind = when (kindName) {
            "audio" -> RecordingKind.AUDIO
            "audioVideo" -> RecordingKind.AUDIO_VIDEO
            else -> error("Invalid original recording kind")
        }
        check(
            mediaCoordinator.matchesRecording(owner, recordingToken, kind) &&
                mediaCoordinator.allowedCheck(),
        )
        val current = session
        // Refuses while the previous recorder is active. The field is cleared before construction,
        // so a throwing constructor leaves no stale session.
        check(current?.recorder?.isActive() != true)
        session = null
        return RecordingBinding(this, owner, recordingToken, kind, messenger).also { session = it }
    }

    /**
     * Throws first, leaving everything unchanged, if the owner still holds a recording token. Then
     * it retires, stops the service holding this owner, cancels the notification, closes the
     * owner, drops the runtime reservation and notifies ChannelState.
     */
    fun releaseOwner(owner: MediaOwner) {
        check(owner.recordingToken == null)
        val token = owner.token
        // A current owner with the same token is retired even when it is a different object.
        val current = mediaCoordinator.current as MediaOwner?
        if (current != null && current.token == token) {
            current.retired = true
        }
        val service = mediaService
        if (service != null && service.activeOwner === owner) {
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
            service.stopSelfResult(service.startId)
            service.activeOwner = null
        }
        notificationManager().cancel(889)
        if (mediaCoordinator.current === owner) {
            owner.retired = true
            owner.closed = true
            owner.active = false
            owner.capturing = false
            owner.confirmed = false
            mediaCoordinator.current = null
        }
        this.owner = null
        // Cleared even when the service held another owner.
        mediaService = null
        val runtime = ChannelState.runtime
        if (runtime.reservedOwner === owner) {
            runtime.reservedOwner = null
        }
        ChannelState.notifyChanged()
    }

    /**
     * Acts only when the coordinator's current owner has this token, and retires it at once.
     */
    fun stopMedia(token: String?) {
        val key = token ?: ""
        var owner = mediaCoordinator.current as MediaOwner?
        if (owner == null || owner.token != key) {
            owner = null
        } else {
            owner.retired = true
        }
        // Stops the owner's recorder and cancels a pending start. An unconfirmed owner is then
        // released via cancelPresentation. A confirmed one gets the stopping notification and a
        // "stop" call to Dart, and stays set until released.
        if (owner != null) {
            val active = session
            if (active != null && active.owner === owner) {
                try {
                    active.recorder?.stop()
                } catch (error: Throwable) {
                    // Stopping the recorder is best effort.
                }
            }
            val pending = pendingRequest
            if (pending != null && pending.owner === owner && pending.on) {
                recordingCoordinator.cancel(pending)
            }
            if (!owner.confirmed) {
                cancelPresentation(owner)
                return
            }
            try {
                notificationManager().notify(889, buildNotification(owner, true, false))
            } catch (error: Exception) {
                // The stopping notification is optional.
            }
            channel?.invokeMethod(
                "stop",
                mapOf("token" to owner.token, "account" to owner.account),
            )
        }
    }

    /**
     * The activity must be a LifecycleOwner in RESUMED; any other Activity counts as not resumed.
     */
    fun isActivityResumed(): Boolean {
        val current = activity
        if (current != null && !current.isFinishing && !current.isDestroyed) {
            val lifecycleOwner = current as? LifecycleOwner
            if (lifecycleOwner != null &&
                lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            ) {
                return true
            }
        }
        return false
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    /**
     * While detached for a config change, "present" and createRecordingBinding fail until
     * reattachment sets activity again.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    /**
     * Stops recording and media before unregistering the channel, so stopMedia can still send
     * "stop". instance stays set while an owner remains, so no other plugin can present.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        recordingCoordinator.cancel(null)
        try {
            session?.recorder?.stop()
        } catch (error: Throwable) {
            // Stopping the recorder is best effort.
        }
        owner?.let { stopMedia(it.token) }
        // Makes any ownerVersion captured before detach differ from the count.
        attachCount++
        channel?.setMethodCallHandler(null)
        channel = null
        messenger = null
        activity = null
        if (owner == null && instance === this) {
            instance = null
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    companion object {
        @JvmField
        var instance: LocalMediaPlugin? = null

        /**
         * A missing argument reads as empty and fails the same require as a blank one.
         */
        fun MethodCall.limitedArgument(key: String): String {
            val value = argument<String>(key).orEmpty()
            require(!value.isBlank() && value.length <= 256)
            return value
        }
    }
}
