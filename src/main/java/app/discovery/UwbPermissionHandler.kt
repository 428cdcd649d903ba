/*
 * Serves three method-channel calls that open, close and retire a single UWB permission request
 * bound to a validated host, account and permission token. handleCall first rejects reserved
 * argument keys, checks each binding value against a fixed pattern and the validator, then
 * dispatches on the method name. The request path builds one KeyedPayload kept in active, wires a
 * WakeResultCallback and an activity-backed or no-op driver into a ConnectivityGate, starts it
 * once, and answers asynchronously when the gate's pending result completes. The close and fence
 * paths share closeRequest, which cancels the gate and clears active only after the receipt for
 * the attempt resolves.
 */
package app.discovery

import app.common.KeyedPayload
import callbacks.ActionCallback
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles local Ultra Wideband permission calls bound to a host, account and permission token.
 */
class UwbPermissionHandler(
    private val scope: CoroutineScope,
    private val bindingHolder: TimeoutCallback,
    @JvmField val validator: PermissionValidator,
    @JvmField val pluginRef: EventCallback,
    private val requestFactory: CountHolder,
    private val fallbackHolder: EventCallback,
) {
    /**
     * The single in-flight request; every later call must carry a binding equal to its first
     * element, and only closeRequest clears it.
     */
    private var active: KeyedPayload? = null

    fun handleCall(call: MethodCall, result: MethodChannel.Result) {
        val args = call.arguments as Map<*, *>
        // If any of these keys is present, require throws before the binding is read, and no
        // result is sent on the channel.
        require(listOf("id", "grant", "key", "purpose", "parameters", "peerAddress").none { args.containsKey(it) })
        val collected = LinkedHashMap<String, String>()
        for (key in listOf("host", "account", "permissionToken")) {
            // A missing or non-string value throws IllegalStateException out of handleCall, again
            // without answering the result.
            val value = args[key] as? String ?: error("Missing local permission binding")
            // Accounts are 64 lowercase hex digits, the other values 24 URL-safe characters.
            val pattern = Pattern.compile(if (key == "account") "^[0-9a-f]{64}$" else "^[A-Za-z0-9_-]{24}$")
            require(pattern.matcher(value).matches())
            collected[key] = value
        }
        val binding = collected.toMap()
        // The validator must accept the whole binding here, and it is asked again when the grant
        // answer is built.
        check(validator.validate(binding))
        when (call.method) {
            "requestUwbPermission" -> {
                var pending = active
                // Only the first request creates state; later requests reuse the same gate and its
                // pending result.
                if (pending == null) {
                    val current = pluginRef.host.activityBinding
                    val approvedBinding = binding
                    val created = KeyedPayload(
                        11,
                        approvedBinding,
                        current,
                    )
                    val callback = WakeResultCallback(
                        this,
                        created,
                        approvedBinding,
                        current,
                        1,
                    )
                    // Without an activity binding the gate gets a NoOpPermissionDriver.
                    val driver = if (current != null) {
                        ActivityPermissionDriver(current, bindingHolder, callback)
                    } else {
                        NoOpPermissionDriver()
                    }
                    created.request = ConnectivityGate(
                        scope,
                        driver,
                        callback,
                        requestFactory,
                    )
                    pending = created
                    active = pending
                }
                // A request whose binding differs from the active one fails this check rather than
                // replacing it.
                check(pending.first == binding)
                val client = pending.request
                // The started flag makes the probing sequence run once per gate; repeated requests
                // only add another waiter on client.pending.
                if (!client.started) {
                    client.started = true
                    try {
                        // canProbe is tested on both sides of isActivityReady, so a change during
                        // that call still leads to cancel.
                        if (client.canProbe() &&
                            client.network.isActivityReady() &&
                            client.canProbe()
                        ) {
                            // In the foreground branch, armed and wantsNetwork are set so that the
                            // grant step re-checks foreground before granting.
                            if (client.network.isForeground()) {
                                client.armed = true
                                client.wantsNetwork = true
                                client.evaluate()
                            } else {
                                val permissionJob = client.network.requestAction(
                                    client.lock,
                                    ActionCallback(
                                    2,
                                    client,
                                ))
                                client.job = permissionJob
                                // Re-check before and after running the job; cancel if probing is no longer allowed.
                                if (!client.canProbe()) {
                                    client.cancel()
                                } else {
                                    // stopped is true only while permissionJob.start runs, and
                                    // the finally block resets it even if start throws.
                                    client.stopped = true
                                    try {
                                        (permissionJob as UwbRangingRequest).start()
                                    } finally {
                                        client.stopped = false
                                    }
                                    if (!client.canProbe()) {
                                        client.cancel()
                                    } else {
                                        client.evaluate()
                                    }
                                }
                            }
                        } else {
                            client.cancel()
                        }
                    } catch (exception: Exception) {
                        // Any exception during start clears stopped and leaves the gate cancelled.
                        client.stopped = false
                        client.cancel()
                    }
                }
                val pendingRequest = client.pending
                // The reply comes from a coroutine, so handleCall returns before the permission
                // outcome is known.
                scope.launch {
                    try {
                        val currentClearance = pendingRequest.await()
                        // granted is true only when the pending result is true, the readiness
                        // re-check passes, active is still this request, the validator still
                        // accepts the binding, and the activity binding is the same object as at
                        // creation. For example, if a close cleared active meanwhile, the reply
                        // still carries requested=true but granted=false.
                        val payload = bindingResponse("requested", binding) + mapOf(
                            "granted" to if (currentClearance) run {
                                var ready = false
                                if (client.armed && client.wantsNetwork) {
                                    try {
                                        ready = client.canProbe() &&
                                            client.network.isForeground() &&
                                            client.canProbe()
                                    } catch (exception: Exception) {
                                        ready = false
                                    }
                                    // A failed readiness re-check also marks the client cancelled,
                                    // not just the answer false.
                                    if (!ready) client.cancelled = true
                                }
                                ready
                            } && active === pending &&
                                validator.validate(binding) &&
                                pluginRef.host.activityBinding === pending.second
                            else false,
                        )
                        result.success(payload)
                    } catch (e: Exception) {
                        result.error(
                            "UNAVAILABLE",
                            "UWB permission unavailable",
                            null,
                        )
                    }
                }
            }
            "closeUwbPermission" -> {
                val pending = active
                // With nothing active, close answers at once, and no attempt number is needed.
                if (pending == null) {
                    result.success(bindingResponse("closed", binding))
                    return
                }
                check(pending.first == binding)
                val attempt =
                    call.argument<Int>("attempt") ?: error("Missing permission close attempt")
                closeRequest(pending, attempt, result)
            }
            "fenceUwbPermission" -> {
                val pending = active
                // Fence closes with attempt 0 and no result, answers retired without waiting for
                // the receipt, and silently ignores a mismatched binding.
                if (pending != null && pending.first == binding) closeRequest(pending, 0, null)
                result.success(bindingResponse("retired", binding))
            }
            else -> error("Unknown local UWB permission method")
        }
    }

    // The names under which FindingPlugin reaches this handler.
    val request: KeyedPayload? get() = active

    fun handle(call: MethodCall, result: MethodChannel.Result) = handleCall(call, result)

    /** Closes the request; without an attempt number it closes as a fence does (attempt 0). */
    fun finish(pending: KeyedPayload, attempt: Int?, result: MethodChannel.Result?) =
        closeRequest(pending, attempt ?: 0, result)

    private fun closeRequest(
        pending: KeyedPayload,
        attempt: Int,
        result: MethodChannel.Result?,
    ) {
        val client = pending.request
        client.cancel()
        // The closed reply waits on the receipt's proof for this attempt.
        val proof = client.flow.submit(attempt)
        scope.launch {
            proof.await()
            // The identity check keeps a repeated close from clearing a request other than the one
            // it cancelled.
            if (active === pending) active = null
            // pending.first equals the caller's binding because of the check before closeRequest
            // was called.
            result?.success(bindingResponse("closed", pending.first))
        }
    }

    internal companion object {
        /**
         * Sent as "version" in every response; bindingResponse("closed", b) yields b's three
         * entries plus version=1 and closed=true.
         */
        private const val PERMISSION_VERSION = 1

        /** Returns the binding together with the protocol version and the given flag set to true. */
        fun bindingResponse(flag: String, binding: Map<*, *>): Map<Any?, Any?> =
            binding + mapOf("version" to PERMISSION_VERSION, flag to true)
    }
}
