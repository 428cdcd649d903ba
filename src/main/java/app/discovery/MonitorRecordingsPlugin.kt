/*
 * Serves one Flutter MethodChannel and routes each call by method-name prefix to a recording,
 * preview or inspection handler, with anything left falling through to the legacy "capabilities"
 * and "inspectAudio" calls. The handlers, executor and channel exist only between
 * onAttachedToEngine and onDetachedFromEngine. Detach marks each handler unavailable and winds
 * down its live session before dropping it. Each handler tracks a live session and a finished one,
 * both matched by key. A start call records its state before any step that can throw, so its catch
 * path can unwind exactly what was built. The legacy inspection admits one run at a time through
 * activeInspection and hands the work to a single-thread executor, together with a generation
 * value that attach and detach both change.
 */
package app.discovery

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.mp4.recording.InspectOutput
import app.mp4.recording.PreviewSession
import app.mp4.recording.RecordingSession
import app.playback.dispatch.DispatchTask
import app.platform.MainThread
import app.common.CapturedArgs as ResultCallback
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import player.ControllerState
import player.PluginCallbacks
import java.io.IOException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference

/**
 * Flutter plugin serving the local recording, inspection and preview calls of the
 * monitor recordings channel, plus the legacy audio inspection call.
 */
class MonitorRecordingsPlugin : FlutterPlugin, ActivityAware {

    /**
     * Assigned on attach and cleared on detach, after its call handler is removed, so no call
     * reaches the plugin once detach finishes.
     */
    @JvmField var channel: MethodChannel? = null
    /**
     * Single-thread executor that runs FileReadTask for the legacy inspectAudio call. It is shut
     * down and nulled on detach, so a later inspectAudio call fails over to the UNAVAILABLE reply.
     */
    private var executor: ExecutorService? = null
    /**
     * Public Handler bound to the main looper, created with the plugin instance.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the token object of the legacy inspection in progress, or null. compareAndSet from
     * null admits one run, and the failure path clears the slot only while it still holds that
     * same token.
     */
    @JvmField val activeInspection = AtomicReference<Any?>(null)
    /**
     * Incremented on every attach and every detach. For example, attach sets it to 1, an
     * inspectAudio call captures epoch 1, and a detach moves it to 2, so the captured epoch no
     * longer matches.
     */
    @JvmField var generation = 0
    /**
     * Assigned first in onAttachedToEngine, because every handler constructor and the legacy
     * filesDir lookup read it.
     */
    private lateinit var context: Context
    /**
     * Like the two handlers below, this is non-null only between attach and detach; onMethodCall
     * skips any branch whose handler is null.
     */
    private var previewHandler: PreviewController? = null
    private var recordingHandler: FeedbackManager? = null
    private var inspectHandler: RecordingController? = null

    /**
     * Builds the handlers and the executor before the channel is registered, so the first incoming
     * call already finds them in place.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        recordingHandler = FeedbackManager(binding.binaryMessenger, context)
        inspectHandler = RecordingController(context)
        previewHandler = PreviewController(context, binding.textureRegistry)
        generation++
        executor = Executors.newSingleThreadExecutor()
        // The channel is created last, and onMethodCall becomes its handler.
        channel = MethodChannel(
            binding.binaryMessenger,
            "fr.example.nonetchat/monitor_recordings",
        ).also { it.setMethodCallHandler(::onMethodCall) }
    }

    /**
     * Tears down the recording, preview and inspection handlers in that order, then bumps
     * generation, unhooks the channel and shuts down the executor. The recording and inspection
     * parts throw IllegalStateException unless they run on the main looper.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        recordingHandler?.let { handler ->
            check(Looper.myLooper() == Looper.getMainLooper())
            // Cleared first so that any later call into this handler's branch returns early.
            handler.available = false
            // A live recording first has its ownership gate disabled, with any failure ignored.
            // Its writer is then stopped, and the stop future is awaited with a null result, so no
            // Dart caller receives that outcome.
            handler.activeSession?.let { session ->
                try {
                    val output = session.writeCallback as RecordingBinding?
                    output?.ownershipGate?.disable()
                } catch (_: Throwable) {
                }
                (session.readCallback as RecordingSession?)?.let { writer ->
                    handler.awaitResult(session, writer.stop(), null)
                }
            }
            // Runs whether or not a session was active.
            handler.unregister()
        }
        recordingHandler = null
        // The preview handler loses its activity reference and its pending work is cancelled; no
        // session future is awaited here.
        previewHandler?.let {
            it.available = false
            it.attachActivity(null)
            it.cancelPending()
        }
        previewHandler = null
        // A live inspection's completion future is attached with a null result, so it finishes
        // without replying to anyone.
        inspectHandler?.let { handler ->
            check(Looper.myLooper() == Looper.getMainLooper())
            handler.available = false
            handler.current?.let { session ->
                (session.handle as InspectOutput?)?.let { writer ->
                    handler.attachCompletion(session, writer.completion(), null)
                }
            }
        }
        inspectHandler = null
        // Makes any epoch captured by an inspectAudio call before detach differ from the current
        // value.
        generation++
        channel?.setMethodCallHandler(null)
        channel = null
        // ExecutorService.shutdown lets an already queued FileReadTask finish but rejects new
        // submissions.
        executor?.shutdown()
        executor = null
    }

    /**
     * Only the preview handler uses the activity. Each of the four activity callbacks hands it the
     * current activity, or null while the activity is gone.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        previewHandler?.attachActivity(binding.activity)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        previewHandler?.attachActivity(null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        previewHandler?.attachActivity(binding.activity)
    }

    override fun onDetachedFromActivity() {
        previewHandler?.attachActivity(null)
    }

    /**
     * Branches are tried in order: recording, preview, inspection, then legacy. Each handler
     * branch answers every call carrying its prefix and returns, and it requires the main looper.
     * While a handler is unavailable, calls to it return without touching result.
     */
    @Suppress("UNCHECKED_CAST")
    private fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Local recording calls.
        recordingHandler?.let { handler ->
            if (call.method.startsWith("nonetAndroidRecording")) {
                // Throws IllegalStateException if the call is delivered off the main looper; every
                // handler field is read and written on that thread.
                check(Looper.myLooper() == Looper.getMainLooper())
                // Reports capability level 4 only while the handler is available.
                if (call.method == "nonetAndroidRecordingCapabilities") {
                    if (handler.available) {
                        result.success(4)
                    }
                    return
                }
                if (!handler.available) return
                // A non-map argument, or a key that parseKey rejects, gets the unavailable error
                // with a null state.
                val arguments = call.arguments as? Map<*, *>
                if (arguments == null) {
                    try {
                        throw IllegalStateException("Missing local recording binding")
                    } catch (_: Exception) {
                    }
                    handler.sendUnavailableError(result, null)
                    return
                }
                val key = try {
                    FeedbackManager.parseKey(arguments)
                } catch (_: Exception) {
                    handler.sendUnavailableError(result, null)
                    return
                }
                when (call.method) {
                    "nonetAndroidRecordingState" -> {
                        // The active session wins over the last finished one, and either must have
                        // an equal key.
                        val session = handler.activeSession?.takeIf { it.key == key }
                            ?: handler.lastSession?.takeIf { it.key == key }
                        if (session == null) {
                            handler.sendUnavailableError(result, null)
                            return
                        }
                        try {
                            val output = session.writeCallback as RecordingBinding?
                            output?.ownershipGate?.isPolicyActive()
                        } catch (_: Exception) {
                        }
                        val state = FeedbackManager.stateOf(session)
                        val writer = session.readCallback as RecordingSession?
                        handler.updateStatus(session, writer?.currentStatus())
                        // The reply is skipped if the handler became unavailable during the steps
                        // above.
                        if (handler.available) {
                            result.success(state)
                        }
                    }

                    "nonetAndroidRecordingStart" -> {
                        // A key whose session already finished is never restarted; the caller gets
                        // that session's state inside the error.
                        handler.lastSession?.takeIf { it.key == key }?.let {
                            handler.sendUnavailableError(result, FeedbackManager.stateOf(it))
                            return
                        }
                        // A start while a session is live counts as a resume only when both the
                        // key and the freshly parsed request are equal. A parse failure counts as
                        // no resume.
                        val existing = handler.activeSession
                        if (existing != null) {
                            val isResume = try {
                                existing.key == key && existing.request == FeedbackManager.parseRequest(arguments, key)
                            } catch (_: Exception) {
                                false
                            }
                            if (isResume) {
                                // A resumed start shares the original start future, so both
                                // callers receive the same result; without a future, the caller
                                // gets the existing state inside an error.
                                val pending = existing.future as CompletableFuture<Map<String, Any?>>?
                                if (pending != null) {
                                    handler.awaitResult(existing, pending, result)
                                    return
                                }
                                handler.sendUnavailableError(result, FeedbackManager.stateOf(existing))
                                return
                            }
                            // A mismatched start for the same file and account gets a null state.
                            // Any other key gets the closed state of a new, unstarted state for
                            // the requested key.
                            val existingKey = existing.key as RecordingKey
                            if (existingKey.fileId == key.fileId && existingKey.account == key.account) {
                                handler.sendUnavailableError(result, null)
                                return
                            }
                            handler.sendUnavailableError(result, handler.closedState(RecordingSessionState(key)))
                            return
                        }

                        // The new state becomes active, and the handler is added to the shared
                        // activeManagers map under its lock, before anything can throw. This lets
                        // the catch path below report closedState for it.
                        val localState = RecordingSessionState(key)
                        handler.activeSession = localState
                        synchronized(FeedbackManager.activeManagers) {
                            FeedbackManager.activeManagers[handler] = Unit
                        }
                        try {
                            val request = FeedbackManager.parseRequest(arguments, key)
                            localState.request = request
                            val messenger = handler.messenger
                            // Requires the LocalMediaPlugin instance attached to the same
                            // messenger and still holding a channel; otherwise the throw sends
                            // control to the cleanup path.
                            val indicator = LocalMediaPlugin.instance
                                ?.takeIf { it.messenger === messenger && it.channel != null }
                                ?: throw IllegalStateException("Original engine indicator missing")
                            val recordingBinding = indicator.createRecordingBinding(
                                messenger,
                                key.mediaToken,
                                key.account,
                                key.recordingToken,
                                key.kind,
                                request.account,
                            )
                            // Stored before the writer is built, so that a failure between here
                            // and readCallback still leaves the binding's gate available to
                            // release.
                            localState.writeCallback = recordingBinding
                            val writer = RecordingSession(
                                recordingBinding.ownershipGate,
                                request.path,
                                request.budget,
                                key.kind == "audioVideo",
                            )
                            // Stored before bind and start, so that any later failure is unwound
                            // by stopping the writer rather than by releasing the gate directly.
                            localState.readCallback = writer
                            recordingBinding.bind(writer)
                            // The start future is saved on the state, so a later identical start
                            // can resume it, and awaitResult then delivers it to this call's
                            // result.
                            val future = writer.start(
                                PluginCallbacks(1, handler, request),
                                ResultCallback(handler, request, key),
                            )
                            localState.future = future
                            handler.awaitResult(localState, future, result)
                            return
                        } catch (_: Throwable) {
                            // Cleanup goes from most built to least built. If a writer exists, it
                            // is stopped and the caller gets the stop outcome; otherwise only the
                            // binding's gate is released.
                            localState.aborted = true
                            val writer = localState.readCallback as RecordingSession?
                            if (writer != null) {
                                handler.awaitResult(localState, writer.stop(), result)
                                return
                            }
                            val recordingBinding = localState.writeCallback as RecordingBinding?
                            if (recordingBinding != null) {
                                // bind runs only after readCallback is set, and that case took the
                                // branch above, so the binding should still be unbound here.
                                check(recordingBinding.binding == null)
                                val gate = recordingBinding.ownershipGate
                                // Release the gate unless a recording owner is already bound.
                                val released = synchronized(gate) {
                                    if (gate.source != null) {
                                        throw IllegalStateException("Original recording owner bound")
                                    }
                                    gate.allowed.set(false)
                                    gate.active.compareAndSet(true, false)
                                }
                                if (released) {
                                    val mainThread = gate.nativeRecording
                                    val task = DispatchTask(10, gate)
                                    try {
                                        // On the platform thread the task runs inline; otherwise
                                        // it is posted to LocalMediaPlugin's main handler. A
                                        // RuntimeException from either path is ignored.
                                        if (MainThread.isPlatformThread()) {
                                            task.run()
                                        } else {
                                            (mainThread.receiver as LocalMediaPlugin).mainHandler.post(task)
                                        }
                                    } catch (_: RuntimeException) {
                                    }
                                }
                            }
                            // The binding reference is dropped before the closed state is built
                            // and returned inside the error.
                            localState.writeCallback = null
                            handler.sendUnavailableError(result, handler.closedState(localState))
                            return
                        }
                    }

                    "nonetAndroidRecordingStop" -> {
                        // A stop with no writer only reports the state. Otherwise the stop future
                        // is awaited for this result, and the same path serves both live and
                        // finished sessions with this key.
                        val session = handler.activeSession?.takeIf { it.key == key }
                            ?: handler.lastSession?.takeIf { it.key == key }
                        if (session == null) {
                            handler.sendUnavailableError(result, null)
                            return
                        }
                        val writer = session.readCallback as RecordingSession?
                        if (writer == null) {
                            val state = FeedbackManager.stateOf(session)
                            if (handler.available) {
                                result.success(state)
                            }
                            return
                        }
                        handler.awaitResult(session, writer.stop(), result)
                    }

                    else -> if (handler.available) {
                        result.notImplemented()
                    }
                }
                // A call with the recording prefix never reaches the preview, inspection or legacy
                // branches, even when it was left unanswered.
                return
            }
        }

        // Local preview calls.
        previewHandler?.let { previewHandler ->
            if (call.method.startsWith("nonetAndroidPreview")) {
                // Same main-looper rule as the recording branch; capability level 3 is reported
                // only while the preview handler is available.
                check(Looper.myLooper() == Looper.getMainLooper())
                if (call.method == "nonetAndroidPreviewCapabilities") {
                    if (previewHandler.available) {
                        result.success(3)
                    }
                    return
                }
                if (!previewHandler.available) return
                // A non-map argument, or a key that parseRecordingRequest rejects, gets the
                // preview unavailable error with a null state.
                val arguments = call.arguments as? Map<String, Any?>
                if (arguments == null) {
                    try {
                        throw IllegalStateException("Missing original preview binding")
                    } catch (_: Exception) {
                    }
                    previewHandler.sendPreviewUnavailableError(result, null)
                    return
                }
                val key = try {
                    ProxyRecordingUtils.parseRecordingRequest(arguments)
                } catch (_: Exception) {
                    previewHandler.sendPreviewUnavailableError(result, null)
                    return
                }
                if (call.method == "nonetAndroidPreviewOpen") {
                    // A finished preview for the same key is reported as is.
                    previewHandler.last?.takeIf { it.key == key }?.let {
                        previewHandler.sendPreviewUnavailableError(result, previewHandler.previewStateOf(it))
                        return
                    }
                    // Only an identical request may resume the preview in progress.
                    previewHandler.current?.let { existing ->
                        val isResume = try {
                            // A parseIntent failure counts as no resume, so that caller gets an
                            // error rather than the shared future.
                            existing.key == key && existing.request == previewHandler.parseIntent(arguments)
                        } catch (_: Exception) {
                            false
                        }
                        val completion = if (isResume) {
                            existing.future as CompletableFuture<Map<String, Any?>>?
                        } else {
                            null
                        }
                        if (completion != null) {
                            previewHandler.attachPreviewCompletion(existing, completion, result)
                        } else if ((existing.key as CacheKey).original.file != key.original.file) {
                            previewHandler.sendPreviewUnavailableError(
                                result,
                                previewHandler.initialState(ControllerState(key)),
                            )
                        } else {
                            previewHandler.sendPreviewUnavailableError(result, null)
                        }
                        return
                    }

                    // Registered as current, and the handler added to activePreviews, before
                    // parsing, so the cleanup path below has a state to report.
                    val localState = ControllerState(key)
                    previewHandler.current = localState
                    synchronized(PreviewController.activePreviews) {
                        PreviewController.activePreviews[previewHandler] = Unit
                    }
                    try {
                        val intent = previewHandler.parseIntent(arguments)
                        localState.request = intent
                        // The handler's generation is captured and must satisfy isResumedFor. It
                        // is also passed to the listener, together with the handler.
                        val instance = previewHandler.generation
                        check(previewHandler.isResumedFor(instance))
                        // The grant supplies the path, the expected byte size and the decoded
                        // hash; the key's original supplies the nonce and the audio flag.
                        val grant = intent.file
                        val session = PreviewSession(
                            context = previewHandler.context,
                            textureRegistry = previewHandler.textureRegistry,
                            listener = app.discovery.Slot(previewHandler, instance),
                            path = grant.path,
                            authorizationNonce = key.original.nonce,
                            expectedSize = grant.bytes,
                            expectedDurationMs = intent.durationMs,
                            hasAudio = key.original.isAudioVideo,
                            knownSha256 = grant.decodeSha256(),
                        )
                        // Stored before start, so a failure in start is unwound by disposing the
                        // session.
                        localState.handle = session
                        val future = session.start(
                            ResultCallback(previewHandler, grant, key.original),
                        )
                        localState.future = future
                        previewHandler.attachPreviewCompletion(localState, future, result)
                        // Returning inside the try means the cleanup below runs only when a step
                        // threw.
                        return
                    } catch (_: Throwable) {
                    }
                    // The state is marked aborted. A session that exists is disposed, and the
                    // caller gets the dispose outcome; otherwise the caller gets the initial state
                    // inside an error.
                    localState.aborted = true
                    val session = localState.handle as PreviewSession?
                    if (session != null) {
                        previewHandler.attachPreviewCompletion(localState, session.dispose(), result)
                    } else {
                        previewHandler.sendPreviewUnavailableError(
                            result,
                            previewHandler.initialState(localState),
                        )
                    }
                    return
                }

                // Every method other than open acts on the live preview first, falling back to the
                // finished one with the same key.
                val preview = previewHandler.current?.takeIf { it.key == key }
                    ?: previewHandler.last?.takeIf { it.key == key }
                if (preview == null) {
                    previewHandler.sendPreviewUnavailableError(result, null)
                    return
                }
                // A stop on a preview whose handle is null succeeds with its state; otherwise it
                // waits on dispose.
                if (call.method == "nonetAndroidPreviewStop") {
                    val session = preview.handle as PreviewSession?
                    if (session == null) {
                        result.success(previewHandler.previewStateOf(preview))
                    } else {
                        previewHandler.attachPreviewCompletion(preview, session.dispose(), result)
                    }
                    return
                }
                try {
                    val session = preview.handle as PreviewSession?
                        ?: error("Original preview already closed")
                    when (call.method) {
                        "nonetAndroidPreviewState" -> {
                            session.checkPlatformThread()
                            // A state query made while the player is still preparing throws
                            // IOException, and the catch below then aborts and disposes the whole
                            // preview.
                            val rendererPlayer = session.previewPlayer ?: throw IOException("Preview still preparing")
                            rendererPlayer.checkActive()
                            rendererPlayer.updateState()
                            // The status is built after updateState, so it reflects the refresh
                            // just made.
                            val status = session.buildStatus()
                            if (status.hasError) {
                                // A failed preview is marked and its resources released.
                                session.failed.set(true)
                                session.abort()
                            }
                            result.success(previewHandler.buildPreviewState(preview, status))
                        }

                        "nonetAndroidPreviewPlay" -> result.success(
                            previewHandler.buildPreviewState(preview, session.play()),
                        )

                        "nonetAndroidPreviewPause" -> {
                            session.checkPlatformThread()
                            // A null player makes !! throw, and the catch below aborts the
                            // preview, just like a failure in State.
                            val rendererPlayer = session.previewPlayer!!
                            rendererPlayer.checkActive()
                            val player = rendererPlayer.player
                            // Playback stops at the next ready point; updateState then refreshes
                            // before the status is built for the reply.
                            player.setPlayWhenReady(false)
                            rendererPlayer.updateState()
                            result.success(previewHandler.buildPreviewState(preview, session.buildStatus()))
                        }

                        "nonetAndroidPreviewSeek" -> {
                            // Flutter's standard codec decodes a Dart int as Int when it fits 32
                            // bits and as Long otherwise. For example, 5000000 arrives as Int and
                            // 5000000000 as Long; any other type fails require and aborts the
                            // preview.
                            val positionUs = arguments["positionUs"]
                            require(positionUs is Int || positionUs is Long)
                            previewHandler.attachPreviewCompletion(
                                preview,
                                session.seekTo((positionUs as Number).toLong()),
                                result,
                            )
                        }

                        else -> result.notImplemented()
                    }
                } catch (_: Throwable) {
                    // Any failure in the calls above marks the preview aborted. It is then
                    // disposed, or the caller gets its state inside an error if there is no
                    // session.
                    preview.aborted = true
                    val session = preview.handle as PreviewSession?
                    if (session != null) {
                        previewHandler.attachPreviewCompletion(preview, session.dispose(), result)
                    } else {
                        previewHandler.sendPreviewUnavailableError(
                            result,
                            previewHandler.previewStateOf(preview),
                        )
                    }
                }
                return
            }
        }

        // Local inspection calls.
        inspectHandler?.let { handler ->
            if (call.method.startsWith("nonetAndroidInspect")) {
                // Same main-looper and availability rules as the other branches; capability level
                // 3 is reported only while the inspection handler is available.
                check(Looper.myLooper() == Looper.getMainLooper())
                if (call.method == "nonetAndroidInspectCapabilities") {
                    if (handler.available) {
                        result.success(3)
                    }
                    return
                }
                if (!handler.available) return

                // A non-map argument, or a key that parseRequestV3 rejects, gets the unavailable
                // error with a null state.
                val arguments = call.arguments as? Map<String, Any?>
                if (arguments == null) {
                    try {
                        throw IllegalStateException("Missing original read binding")
                    } catch (_: Exception) {
                    }
                    handler.sendUnavailableError(result, null)
                    return
                }
                val key = try {
                    ProxyRecordingUtils.parseRequestV3(arguments)
                } catch (_: Exception) {
                    handler.sendUnavailableError(result, null)
                    return
                }

                when (call.method) {
                    "nonetAndroidInspectStop" -> {
                        // A stop with no output reports the state directly; otherwise the reply
                        // follows the output's completion future.
                        val session = handler.current?.takeIf { it.key == key }
                            ?: handler.last?.takeIf { it.key == key }
                        if (session == null) {
                            handler.sendUnavailableError(result, null)
                            return
                        }
                        val prepUs = session.handle as InspectOutput?
                        if (prepUs == null) {
                            result.success(handler.buildRecordingStateOf(session))
                        } else {
                            handler.attachCompletion(session, prepUs.completion(), result)
                        }
                    }

                    "nonetAndroidInspectMedia" -> {
                        // A finished inspection is only reported as successful for the same grant.
                        handler.last?.takeIf { it.key == key }?.let { last ->
                            var sameGrant = false
                            // A grant that fails to parse leaves sameGrant false, so the caller
                            // gets an error carrying the finished state.
                            try {
                                sameGrant = (last.request as RecordingReadIntent?) == ProxyRecordingUtils.parseFileGrant(arguments)
                            } catch (_: Exception) {
                            }
                            if (sameGrant) {
                                // Success needs a status map whose "failed" entry is exactly
                                // false. For example, {failed=false} succeeds, while
                                // {failed=true}, a missing entry or a null status sends the error
                                // with the finished state.
                                val status = last.status as Map<*, *>?
                                if (status?.get("failed") == false) {
                                    result.success(handler.buildRecordingStateOf(last))
                                    return
                                }
                            }
                            handler.sendUnavailableError(result, handler.buildRecordingStateOf(last))
                            return
                        }

                        val current = handler.current
                        if (current != null) {
                            // A resume needs the same key and an equal parsed grant; a parse
                            // failure means no resume.
                            val resumable = try {
                                current.key == key &&
                                    (current.request as RecordingReadIntent?) == ProxyRecordingUtils.parseFileGrant(arguments)
                            } catch (_: Exception) {
                                false
                            }
                            val visible = if (resumable) {
                                current.future as CompletableFuture<Map<String, Any?>>?
                            } else {
                                null
                            }
                            if (visible != null) {
                                handler.attachCompletion(current, visible, result)
                            } else if ((current.key as RecordingReadKey).file != key.file) {
                                handler.sendUnavailableError(result, handler.closedState(ControllerState(key)))
                            } else {
                                handler.sendUnavailableError(result, null)
                            }
                            return
                        }

                        // Set as current and registered in activeControllers before parsing, so
                        // the catch path has a state to close.
                        val localState = ControllerState(key)
                        handler.current = localState
                        synchronized(RecordingController.activeControllers) {
                            RecordingController.activeControllers[handler] = Unit
                        }
                        try {
                            val variant = ProxyRecordingUtils.parseFileGrant(arguments)
                            localState.request = variant
                            val writer = InspectOutput(
                                canonicalPath = variant.path,
                                knownLength = variant.bytes,
                                hasAudio = key.isAudioVideo,
                                knownSha256 = variant.decodeSha256(),
                            )
                            // Stored before start, so a failure in start is answered through the
                            // output's completion future rather than closedState.
                            localState.handle = writer
                            val future =
                                writer.start(
                                    ResultCallback(handler, variant, key),
                                )
                            localState.future = future
                            handler.attachCompletion(localState, future, result)
                        } catch (_: Throwable) {
                            localState.aborted = true
                            val openWrite = localState.handle as InspectOutput?
                            if (openWrite != null) {
                                handler.attachCompletion(localState, openWrite.completion(), result)
                            } else {
                                handler.sendUnavailableError(result, handler.closedState(localState))
                            }
                        }
                    }

                    else -> result.notImplemented()
                }
                // Every inspection-prefixed call stops here, answered or not.
                return
            }
        }

        // Legacy calls of the channel.
        if (call.method == "capabilities") {
            // The legacy capabilities call reports level 1 whether or not the newer handlers are
            // attached.
            result.success(1)
            return
        }
        // Any method that no branch above claimed ends here with notImplemented.
        if (call.method != "inspectAudio") {
            result.notImplemented()
            return
        }
        // id and path must be present, and version must be exactly 1. A missing version reads as
        // null, so it also fails.
        val id = call.argument<String>("id")
        val prepUs = call.argument<String>("path")
        if (call.argument<Int>("version") != 1 || id == null || prepUs == null) {
            result.error("INVALID_RECORDING", "Local recording unavailable", null)
            return
        }
        // Only one inspection may run at a time.
        val token = Any()
        // A second inspectAudio call while one is running gets BUSY right away instead of being
        // queued behind it.
        if (!activeInspection.compareAndSet(null, token)) {
            result.error("BUSY", "Local recording inspection already active", null)
            return
        }
        // The epoch and the files directory are captured on the calling thread and handed to
        // FileReadTask with the token and result.
        val epoch = generation
        val root = context.filesDir
        try {
            (executor ?: throw IllegalStateException("Recording inspector detached"))
                .execute(FileReadTask(this, root, id, prepUs, token, epoch, result))
        } catch (_: Exception) {
            // A null executor, or a submission that is rejected, frees this call's slot and
            // replies UNAVAILABLE. Passing the token to compareAndSet keeps another run's slot
            // intact.
            activeInspection.compareAndSet(token, null)
            result.error("UNAVAILABLE", "Local recording inspection unavailable", null)
        }
    }

    // PreviewSession and InspectOutput are Java classes, and the grant decodes its hash as
    // sha256Bytes; these let the calls above name each argument.
    private fun PreviewSession(
        context: Context,
        textureRegistry: io.flutter.view.TextureRegistry,
        listener: Slot,
        path: String,
        authorizationNonce: String,
        expectedSize: Long,
        expectedDurationMs: Long,
        hasAudio: Boolean,
        knownSha256: ByteArray,
    ) = app.mp4.recording.PreviewSession(
        context, textureRegistry, listener, path, authorizationNonce, expectedSize, expectedDurationMs, hasAudio,
        knownSha256,
    )

    private fun InspectOutput(canonicalPath: String, knownLength: Long, hasAudio: Boolean, knownSha256: ByteArray) =
        app.mp4.recording.InspectOutput(canonicalPath, knownLength, hasAudio, knownSha256)

    private fun RecordingReadIntent.decodeSha256() = sha256Bytes()
}
