/*
 * Runs one of nine small tasks, chosen by kind, over three untyped captured values that each
 * branch casts to the types it needs. The tasks answer notification method-channel calls through a
 * handler, verify an installed package by streaming and hashing it, finish a broadcast after
 * handling an action intent, unregister a network callback, send a message to a peer, pick a UWB
 * client, and rebuild an advertiser handle. Kinds 7 and 8 work together: kind 7 makes a kind-8
 * task the new handle's active check. A value that does not match its kind fails with
 * ClassCastException only when invoke runs.
 */
package app.discovery

import advertising.AdvertisingController
import advertising.AdvertisingSession
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log
import app.discovery.ApkReader
import app.discovery.NotificationController as MainChannels
import app.discovery.ResultReplyRunnable as DeferredNotificationWorkRunnable
// Kind 3 is line A's form of NoNetTaskRunner kind 4: its ranging manager and session are the UWB
// handler and the peer session that UwbMethodHandler hands there.
import app.discovery.PeerSession as RangingSession
import app.discovery.UwbMethodHandler as UwbRangingManager
import ble.AdvertiserHandle
import com.google.android.gms.nearby.Nearby
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.IOException
import java.security.MessageDigest
import kotlin.jvm.internal.Ref
import kotlin.math.min
import app.replies.ErrorReply
import transport.MessageSender

/**
 * The meaning of first, second and third depends on kind. Any kind outside 0..7 falls into the
 * last branch and is treated as 8.
 */
class DispatchTask(
    @JvmField
    val first: Any?,
    @JvmField
    val second: Any?,
    @JvmField
    val third: Any?,
    @JvmField
    val kind: Int
) : Function0<Any?> {

    // kind selects which task runs on the three captured values
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val wkVar = first as RadioPlugin
                val handler = wkVar.mainHandler
                val call = second as MethodCall
                val result = third as MethodChannel.Result
                try {
                    // A fresh MainChannels is built for each call. The reply is computed before
                    // anything is posted, so each call gets exactly one post: a reply, error 8 or
                    // error 9.
                    val manager = MainChannels(wkVar.context)
                    val reply: Any? = when (call.method) {
                        "configure" -> {
                            val owner2 = call.argument<String>("owner")
                            manager.setOwner(owner2 ?: "")
                            null
                        }

                        "pending" -> {
                            val now = call.argument<Number>("now")
                            // A missing "now" becomes -1. For example, a call without the argument
                            // runs loadActions(-1).
                            val loadNow = now?.toLong() ?: -1L
                            manager.loadActions(loadNow)
                        }

                        "retireEnrichedPreviews" -> {
                            val ownerName = call.argument<String>("owner")
                            val newId = ownerName ?: ""
                            val sosTitle = call.argument<String>("sosTitle")
                            val newTitle = sosTitle ?: ""
                            val sosBody = call.argument<String>("sosBody")
                            val newBody2 = sosBody ?: ""
                            manager.replaceOwnedNotifications(newId, newTitle, newBody2)
                        }

                        "complete" -> {
                            val tokenBody = call.argument<String>("token")
                            val pendingToken = tokenBody ?: ""
                            val feedbackBody = call.argument<String>("feedback")
                            val feedback = feedbackBody ?: ""
                            manager.updateTextIfPending(pendingToken, feedback)
                            null
                        }

                        "post" -> {
                            val postArgs = call.arguments
                            // The call's arguments must be a Map. Any other type throws here, and
                            // the catch reports error 9.
                            manager.postNotification(postArgs as Map<*, *>)
                            true
                        }

                        "purge" -> {
                            val scopeArg = call.argument<String>("scope")
                            val targetArg = call.argument<String>("target")
                            val referenceArg = call.argument<String>("reference")
                            manager.cancelNotifications(scopeArg, targetArg, referenceArg)
                            null
                        }

                        "deferred" -> {
                            val tokenBody2 = call.argument<String>("token")
                            val openToken = tokenBody2 ?: ""
                            val feedbackBody2 = call.argument<String>("feedback")
                            val openFeedback = feedbackBody2 ?: ""
                            manager.updateTextIfOpen(openToken, openFeedback)
                            null
                        }

                        else -> {
                            // Unknown methods post error 8 and return early, which skips the
                            // success post below.
                            handler.post(ErrorReply(result, 8))
                            return Unit
                        }
                    }
                    // This is reached only when the method branch did not throw. Branches that
                    // compute null still post, carrying null as the reply.
                    handler.post(DeferredNotificationWorkRunnable(result, reply, 0))
                } catch (exc: Exception) {
                    // Report the first stack frame that belongs to the app itself
                    var bodyArg: StackTraceElement? = null
                    // Only the exception type and the first frame whose class name matches the
                    // prefix are logged. If no frame matches, the frame is logged as null.
                    for (frame in exc.stackTrace) {
                        if (frame.className.startsWith("fr.talremex.nonetchat.")) {
                            bodyArg = frame
                            break
                        }
                    }
                    val methodName = call.method
                    Log.w("NoNetNotifications", "$methodName: ${exc.javaClass.simpleName} at $bodyArg")
                    handler.post(ErrorReply(result, 9))
                }
                Unit
            }

            // Delegates directly to PeerRegistry.accepts with the three values.
            1 -> PeerRegistry.accepts(first as PeerRegistry, second as PeerRecord, third as PeerLink)

            2 -> {
                val sender = first as MessageSender
                val peer = second as PeerConfig
                // The peer's address is resolved first, and the result of send becomes the task's
                // result.
                val address = peer.address()
                val body = third as String
                sender.send(body, address)
            }

            3 -> {
                val mgr = first as UwbRangingManager
                val session = second as RangingSession
                val recipient = third as PeerConfig
                val isActive = mgr.isActive(session)
                val callback = mgr.context
                // check throws IllegalStateException when the session is no longer active, so no
                // client is returned for a stale session.
                check(isActive)
                // A controller peer gets the controller client; every other peer gets the
                // controlee client.
                if (recipient.isController()) {
                    Nearby.getUwbControllerClient(callback)
                } else {
                    Nearby.getUwbControleeClient(callback)
                }
            }

            4 -> {
                val verifier = first as InstalledAppProvider
                val predicate = second as InstallRequest
                val cancelled = predicate.completed
                val message = third as NsdCallback
                try {
                    // Cancellation is checked before and after describing the APK and before every
                    // chunk, so a cancelled task stops between reads.
                    verifier.ensureNotCancelled(predicate)
                    val executor = verifier.mainExecutor
                    val probe = verifier.files.target as PackageProbe
                    val callback = PackageProbe.describeApk(probe)
                    verifier.ensureNotCancelled(predicate)
                    if (callback != null) {
                        val payloadObj = callback.versionName
                        val versionType = callback.length
                        // The path must be non-empty, the version name non-blank, the version code
                        // non-negative, the length positive and the certificate hash must match
                        // hashPattern. A failure throws IllegalArgumentException, which the catch
                        // reports.
                        require(
                            callback.path.length > 0 && !payloadObj.isBlank() && callback.versionCode >= 0L &&
                                versionType > 0L && InstalledAppProvider.hashPattern.matches(callback.certificateSha256)
                        )
                        predicate.info = callback
                        val reader = verifier.limiter.invoke(callback) as ApkReader
                        predicate.handle = reader
                        verifier.checkActive(predicate, reader)
                        val msgDigest = MessageDigest.getInstance("SHA-256")
                        // Reads in 16384-byte chunks. For example, length 40000 gives offsets 0,
                        // 16384 and 32768 with sizes 16384, 16384 and 7232.
                        for (indexValue in 0L until versionType step 16384L) {
                            verifier.ensureNotCancelled(predicate)
                            val opts = min(16384L, versionType - indexValue).toInt()
                            val msgArgs = ByteArray(opts)
                            val msgReceiver = reader.readAt(indexValue, msgArgs)
                            verifier.checkActive(predicate, reader)
                            // A read shorter than the chunk means the file is shorter than the
                            // described length.
                            if (msgReceiver != opts) throw IOException("Installed application truncated")
                            msgDigest.update(msgArgs)
                        }
                        // The package is described again after hashing and compared by equality,
                        // so a change made during the read fails verification.
                        if (PackageProbe.describeApk(probe) != callback) throw IOException("Installed application changed")
                        verifier.checkActive(predicate, reader)
                        // Each byte becomes two lowercase hex characters, giving 64 characters for
                        // SHA-256.
                        val hash = msgDigest.digest().joinToString("") { "%02x".format(it) }
                        val event = InstalledPackageManifest(
                            payloadObj,
                            callback.versionCode,
                            callback.length,
                            hash,
                            callback.certificateSha256
                        )
                        // completed is set before the CompletionTask is handed to the executor.
                        predicate.ready = true
                        executor.execute(ForegroundServiceStarter(verifier, predicate, message, event, 3))
                    } else {
                        // With no description, the task is marked cancelled and CallbackTask kind
                        // 10 is queued instead of a manifest.
                        cancelled.set(true)
                        executor.execute(app.sqlite.TaskRunner(9, message))
                    }
                } catch (th: Throwable) {
                    // Any throwable, including failures from require and the IOExceptions above,
                    // marks the task cancelled and is passed to the callback on the executor.
                    cancelled.set(true)
                    verifier.mainExecutor.execute(ExceptionDispatch(message, th, 0))
                }
                Unit
            }

            5 -> {
                val root = first as Context
                val intent = second as Intent
                val pending = third as BroadcastReceiver.PendingResult
                try {
                    val context = root.applicationContext
                    MainChannels(context).handleActionIntent(intent)
                } catch (e: Exception) {
                    // Failures are ignored; the broadcast is finished either way
                } finally {
                    // finish runs in finally, so the pending broadcast is finished even when
                    // handling the intent throws.
                    pending.finish()
                }
                Unit
            }

            6 -> {
                val registered = first as Ref.BooleanRef
                val manager = second as ConnectivityManager
                val callback = third as ConnectivityManager.NetworkCallback
                // The callback is unregistered only when the flag shows it was registered.
                if (registered.element) {
                    androidx.work.Logger.get().debug(androidx.work.Logger.tagWithPrefix("WorkConstraintsTracker"), "NetworkRequestConstraintController unregister callback")
                    manager.unregisterNetworkCallback(callback)
                }
                Unit
            }

            7 -> {
                val controller = first as AdvertisingController
                val session = second as AdvertisingSession
                val key = third as String
                var restarted: AdvertiserHandle? = null
                // Returns null when the controller is stopped, the session is not current, or no
                // handle exists for the key.
                if (!controller.stopped && controller.isCurrent(session)) {
                    val handle = controller.handles.find(key) as AdvertiserHandle?
                    if (handle != null) {
                        val advertiser = handle.advertiser as BluetoothLeAdvertiser
                        val context = handle.context as Context
                        // The rebuilt handle keeps the old advertiser and context. Its active
                        // check is a kind-8 task over the old handle, so it stays active only
                        // while the old check still passes and the session is current.
                        val activeCheck = DispatchTask(handle, controller, session, 8)
                        restarted = AdvertiserHandle(advertiser, context, activeCheck)
                    }
                }
                restarted
            }

            else -> {
                // The old handle's activeCheck must be a Function0 returning Boolean. Because of
                // short-circuiting, isCurrent is consulted only when that check returns true.
                val handle = first as AdvertiserHandle
                val controller = second as AdvertisingController
                val session = third as AdvertisingSession
                (handle.activeCheck as Function0<*>).invoke() as Boolean && controller.isCurrent(session)
            }
        }
    }
}

/** Whether the session is still the handler's current ranging request. */
private fun UwbRangingManager.isActive(session: RangingSession): Boolean = isRequestCurrent(session)
