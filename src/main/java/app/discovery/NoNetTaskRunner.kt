/*
 * Runs one of several deferred tasks chosen by kind, and each task reads its three untyped inputs
 * by cast, so a caller must pass the types that kind expects, in that order, or invoke throws a
 * ClassCastException. Kinds 0 and 1 answer Flutter method calls for notification actions and local
 * reset. Kinds 2 to 4 return the answer of a registry, a sender or a UWB client lookup. Kind 5
 * hashes an installed package and reports through an executor. Kinds 6 and 7 finish a broadcast
 * and drop a network callback. Kind 8 and the fallback rebuild an advertiser handle whose check is
 * itself a runner of this class.
 */
package app.discovery

import android.app.NotificationManager
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.util.Log
import androidx.work.Logger
import advertising.AdvertisingController as AdvertisingCoordinator
import advertising.AdvertisingSession as AdvertisingTarget
import app.channel.ResultReply
import app.sqlite.TaskRunner as SourceTask
import transport.MessageSender as SignatureVerifier
import ble.AdvertiserHandle as RangingSession
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.uwb.UwbClient
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.IOException
import java.security.MessageDigest
import kotlin.jvm.internal.Ref
import app.discovery.ActionDatabase as NotificationActionDatabase
import app.discovery.PeerRegistry as PeerConnectionManager
import app.discovery.PeerRecord as PeerConnection
import app.discovery.PeerLink as PeerHandle
import app.discovery.ArrivalAlarmStore as DiscoveryAccess
import app.discovery.InstalledAppProvider as InstalledAppHasher
import app.discovery.InstallRequest as HashJob
import app.discovery.NsdCallback as HashCallback
import app.discovery.InstalledPackageDescriptor as InstalledApp
import app.discovery.InstalledPackageManifest as AppFingerprint
import app.discovery.ForegroundServiceStarter as HashResultTask
import app.discovery.ExceptionDispatch as HashFailureTask
import app.discovery.RadioPlugin as NoNetNotificationsPlugin

/**
 * A plain function value whose three inputs mean different things for each kind, so kind 8 can
 * hand an instance to a handle wherever a () -> Any? is expected.
 */
class NoNetTaskRunner(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        // Kinds 0 to 8 are matched exactly, and any other kind, not only 9, falls to the last
        // branch, which expects a handle, a coordinator and a target.
        return when (kind) {
            0 -> {
                val plugin = first as NoNetNotificationsPlugin
                val mainHandler = plugin.mainHandler
                val call = second as MethodCall
                val pending = third as MethodChannel.Result
                try {
                    val bridge = NotificationBridge(plugin.context)
                    // A missing "now" becomes -1 and missing strings become empty, except for
                    // purge, whose three arguments are passed on as nullable.
                    val value: Any? = when (call.method) {
                        "configure" -> {
                            bridge.setOwner(call.argument<String>("owner").orEmpty())
                            null
                        }

                        "pending" -> bridge.listPendingActions(
                            call.argument<Number>("now")?.toLong() ?: -1L,
                        )

                        "complete" -> {
                            bridge.updateText(
                                call.argument<String>("token").orEmpty(),
                                call.argument<String>("feedback").orEmpty(),
                            )
                            null
                        }

                        "post" -> {
                            // The whole argument map is passed on, and if the arguments are not a
                            // map the cast throws, so the catch below sends the error reply
                            // instead of true.
                            bridge.postNotification(call.arguments as Map<String, Any?>)
                            true
                        }

                        "purge" -> {
                            bridge.cancelEndedNotifications(
                                call.argument<String>("scope"),
                                call.argument<String>("target"),
                                call.argument<String>("reference"),
                            )
                            null
                        }

                        "deferred" -> {
                            bridge.updateIfActive(
                                call.argument<String>("token").orEmpty(),
                                call.argument<String>("feedback").orEmpty(),
                            )
                            null
                        }

                        else -> {
                            mainHandler.post(ResultReply(pending, 9))
                            // Returning from invoke here skips the success post at the end of the
                            // try, so the call still gets exactly one reply.
                            return Unit
                        }
                    }
                    // Every reply of this branch goes through mainHandler.post, so it is delivered
                    // on that handler's thread, with value captured at this point.
                    mainHandler.post { pending.success(value) }
                } catch (error: Exception) {
                    // Only the exception's class name and the first stack frame under the given
                    // package prefix are logged, so the message text never reaches the log, and
                    // origin is null when no frame matches.
                    val origin = error.stackTrace.firstOrNull { trace ->
                        trace.className.startsWith("com.example.nonetchat.")
                    }
                    Log.w("NoNetNotifications", "${call.method}: ${error.javaClass.simpleName} at $origin")
                    mainHandler.post(ResultReply(pending, 3))
                }
                Unit
            }

            1 -> {
                val plugin = first as NoNetNotificationsPlugin
                val discoveryManager = second as DiscoveryManager
                val prefs: SharedPreferences = discoveryManager.prefs
                val pending = third as MethodChannel.Result
                try {
                    // The reset runs in a fixed order: arrival alarms, the stored actions table,
                    // shown notifications, then discovery itself, before the preferences are
                    // wiped, and the first step that throws stops the rest and leads to the error
                    // reply.
                    DiscoveryAccess(plugin.context).reset()
                    val bridge = NotificationBridge(plugin.context)
                    val database = NotificationActionDatabase(plugin.context)
                    // A null where-clause deletes every row of actions, and use closes the
                    // database afterwards even if delete throws.
                    database.use { it.writableDatabase.delete("actions", null, null) }
                    bridge.notificationManager().cancelAll()
                    discoveryManager.setEnabled(false)
                    // The revision is read before clear because clear would remove it; for
                    // example, a stored 42 survives the reset, and a missing value is written back
                    // as 0.
                    val preservedRevision = prefs.getLong("relayStopRevision", 0L)
                    val reset = prefs.edit()
                        .clear()
                        .putBoolean("eligible", false)
                        .putLong("relayStopRevision", preservedRevision)
                        .commit()
                    // commit writes synchronously and returns false on failure, and check then
                    // throws IllegalStateException, which the catch turns into the error reply.
                    check(reset) { "Could not clear discovery state" }
                    val notificationManager =
                        plugin.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Notifications are cancelled a second time, through the system service, after
                    // the preferences are reset.
                    notificationManager.cancelAll()
                    // Unlike kind 0, this branch replies directly from the running thread, not
                    // through a handler.
                    pending.success(null)
                } catch (error: Exception) {
                    // The exception is neither logged nor passed on, so the caller only sees this
                    // fixed code and message.
                    pending.error("UNAVAILABLE", "Local reset unavailable", null)
                }
                Unit
            }

            // The result is whatever accepts returns for this record and link, reached through the
            // isCurrent extension below.
            2 -> (first as PeerConnectionManager).isCurrent(second as PeerConnection, third as PeerHandle)

            3 -> {
                val verifier = first as SignatureVerifier
                val config = second as UwbSessionConfig
                val body = third as String
                // sessionKey is null when the config's values have no such entry, and it goes to
                // send unchanged.
                val sessionKey = config.sessionKey()
                verifier.verify(body, sessionKey)
            }

            4 -> {
                val factory = first as UwbClientFactory
                val owner = second as UwbOwner
                val config = third as UwbSessionConfig
                val requestIsCurrent = factory.isRequestCurrent(owner)
                val context = factory.context
                // If the owner's request is no longer current, check throws IllegalStateException
                // before any client is created, and the exception leaves invoke to the caller.
                check(requestIsCurrent)
                // A controller config gets the controller client and every other config gets the
                // controlee client, and the chosen client is the result.
                val client: UwbClient = if (config.isController()) {
                    Nearby.getUwbControllerClient(context)
                } else {
                    Nearby.getUwbControleeClient(context)
                }
                client
            }

            5 -> {
                val installer = first as InstalledAppHasher
                val job = second as HashJob
                // This branch sets finished on the no-package path and on every failure, and
                // leaves it untouched on success.
                val finished = job.completed
                val callback = third as HashCallback
                try {
                    // ensureActive runs before the probe, after it and before each chunk, so an
                    // ended job is caught between every slow step.
                    installer.ensureActive(job)
                    val executor = installer.callbackExecutor
                    val source = installer.appSource
                    // appSource probes the package again on each call, so this read and the
                    // comparison after hashing are two separate probes.
                    val app = source() as InstalledApp?
                    installer.ensureActive(job)
                    // With no package there is nothing to hash, so the job is marked finished and
                    // a SourceTask with code 9 is queued on the executor for callback.
                    if (app == null) {
                        finished.set(true)
                        executor.execute(SourceTask(9, callback))
                        return Unit
                    }
                    // Any failed condition throws IllegalArgumentException, which the catch
                    // reports like any other failure, and because a size of 0 is rejected the loop
                    // always runs at least once.
                    require(
                        app.packageName.isNotEmpty() &&
                            !app.label.isBlank() &&
                            app.versionCode >= 0L &&
                            app.size > 0L &&
                            InstalledAppHasher.hashPattern.matches(app.certificateSha256),
                    )
                    // The package and its reader are stored on the job before hashing starts, so
                    // both stay set even if a later step throws.
                    job.app = app
                    val reader = installer.openReader(app)
                    job.reader = reader
                    installer.ensureOpen(job, reader)
                    val digest = MessageDigest.getInstance("SHA-256")
                    // Hash the installed package in chunks of at most 16 KiB
                    var offset = 0L
                    while (offset < app.size) {
                        installer.ensureActive(job)
                        // Every chunk is a full 16384 bytes except the last; a 40000-byte package
                        // reads 16384, 16384 and 7232 bytes, and offset then equals size exactly.
                        val chunkSize = minOf(16384L, app.size - offset).toInt()
                        val buffer = ByteArray(chunkSize)
                        val read = reader.read(offset, buffer)
                        installer.ensureOpen(job, reader)
                        // A short read means the file holds fewer bytes than the described size,
                        // so hashing stops here rather than digest a partial chunk.
                        if (read != chunkSize) {
                            throw IOException("Installed application truncated")
                        }
                        digest.update(buffer)
                        offset += read
                    }
                    // The package is probed again after hashing, and a description that is not
                    // equal to the first means the hashed bytes may not belong to it, so the job
                    // fails.
                    if (source() != app) {
                        throw IOException("Installed application changed")
                    }
                    installer.ensureOpen(job, reader)
                    // Each digest byte becomes two lowercase hex digits, so the 32-byte SHA-256
                    // result gives a 64-character string.
                    val hash = digest.digest().joinToString("") { "%02x".format(it) }
                    // The fingerprint pairs the hash of the file contents with the certificate
                    // hash that passed the pattern check earlier.
                    val fingerprint = AppFingerprint(app.label, app.versionCode, app.size, hash, app.certificateSha256)
                    job.hashed = true
                    // hashed is set before the result task is queued, and that task receives the
                    // installer and the job as well as the fingerprint.
                    executor.execute(HashResultTask(installer, job, callback, fingerprint, 3))
                } catch (error: Throwable) {
                    // Throwable is caught, so errors as well as exceptions mark the job finished
                    // and reach callback through the executor.
                    finished.set(true)
                    installer.callbackExecutor.execute(HashFailureTask(callback, error, 0))
                }
                Unit
            }

            6 -> {
                val context = first as Context
                val intent = second as Intent
                val pendingResult = third as BroadcastReceiver.PendingResult
                try {
                    NotificationBridge(context.applicationContext).handleActionIntent(intent)
                } catch (error: Exception) {
                    // Failures are ignored; the broadcast still has to finish
                } finally {
                    // finish runs in finally, so the pending broadcast is released whether
                    // handling succeeds or throws.
                    pendingResult.finish()
                }
                Unit
            }

            7 -> {
                val registered = first as Ref.BooleanRef
                val connectivityManager = second as ConnectivityManager
                val callback = third as ConnectivityManager.NetworkCallback
                // Nothing happens unless the callback was registered, and this branch reads the
                // flag without changing it.
                if (registered.element) {
                    Logger.get().debug(Logger.tagWithPrefix("WorkConstraintsTracker"), "NetworkRequestConstraintController unregister callback")
                    connectivityManager.unregisterNetworkCallback(callback)
                }
                Unit
            }

            8 -> {
                val coordinator = first as AdvertisingCoordinator
                val target = second as AdvertisingTarget
                val key = third as String
                var copy: RangingSession? = null
                // A copy is made only while the coordinator is not stopped, the target is still
                // current and the key finds a handle, and otherwise the result is null.
                if (!coordinator.released && coordinator.isCurrent(target)) {
                    val holder = coordinator.sessions.lookup(key) as RangingSession?
                    if (holder != null) {
                        val advertiser = holder.marker as BluetoothLeAdvertiser
                        val context = holder.context as Context
                        // The copy keeps the found handle's advertiser and context, but its check
                        // is a fallback-kind runner over the old handle, the coordinator and the
                        // target.
                        copy = RangingSession(advertiser, context, NoNetTaskRunner(holder, coordinator, target, 9))
                    }
                }
                copy
            }

            else -> {
                // The old handle's own check runs first, and && skips the coordinator's isCurrent
                // when that check returns false, so the result is true only when both hold.
                val holder = first as RangingSession
                val coordinator = second as AdvertisingCoordinator
                val target = third as AdvertisingTarget
                (holder.request as () -> Any?)() as Boolean && coordinator.isCurrent(target)
            }
        }
    }
}

// Kinds 2, 3, 5, 8 and 9 are this line's forms of DispatchTask kinds 1, 2, 4, 7 and 8; the names
// above point them at the classes those kinds use, and the members below give those classes the
// names these kinds call.

/** Kind 1: the local reset first cancels every arrival alarm, as ResetLocalStateTask does. */
private fun DiscoveryAccess.reset() = cancelAll()

/**
 * Kind 2 asks the registry whether it accepts this record together with this link.
 */
private fun PeerConnectionManager.isCurrent(connection: PeerConnection, handle: PeerHandle): Boolean =
    accepts(connection, handle)

/**
 * Kind 3 passes the body and key straight to send and returns its result.
 */
private fun SignatureVerifier.verify(body: String, key: Any?): Any? = send(body, key)

/** The session key a binding carries, if the Dart side put one in it. */
private fun UwbSessionConfig.sessionKey(): Any? = values["sessionKey"]

// Kind 5: the installed-app hash pass of InstalledAppProvider (DispatchTask kind 4).
private var HashJob.app: InstalledApp?
    get() = info
    set(value) {
        info = value
    }
/**
 * Like app above, reader and hashed only rename the job's handle and ready fields, so what kind 5
 * writes here is what those fields hold.
 */
private var HashJob.reader: ApkReader?
    get() = handle
    set(value) {
        handle = value
    }
private var HashJob.hashed: Boolean
    get() = ready
    set(value) {
        ready = value
    }
private fun InstalledAppHasher.ensureActive(job: HashJob) = checkNotEnded(job)
private fun InstalledAppHasher.ensureOpen(job: HashJob, reader: ApkReader) = verifyFile(job, reader)
/**
 * The reader is the result of calling limiter with the package, and the cast throws if that result
 * is not an ApkReader.
 */
private fun InstalledAppHasher.openReader(app: InstalledApp): ApkReader = limiter.invoke(app) as ApkReader
private val InstalledAppHasher.callbackExecutor get() = mainExecutor
/**
 * Each call of the returned lambda runs describeApk on the current target again, and nothing is
 * cached between calls.
 */
private val InstalledAppHasher.appSource: () -> Any?
    get() = { PackageProbe.describeApk(files.target as PackageProbe) }
/**
 * The checks in kind 5 read path as packageName, versionName as label and length as size.
 */
private val InstalledApp.packageName: String get() = path
private val InstalledApp.label: String get() = versionName
private val InstalledApp.size: Long get() = length

// Kinds 8 and 9: an advertiser handle rebuilt for a controller.
private val AdvertisingCoordinator.released get() = stopped
/**
 * sessions and lookup send kind 8 to the coordinator's handles and their find.
 */
private val AdvertisingCoordinator.sessions get() = handles
private fun AdvertisingCoordinator.Handles.lookup(key: String) = find(key)
private val RangingSession.marker get() = advertiser
/**
 * request exposes the handle's activeCheck, which the fallback kind calls and casts to Boolean.
 */
private val RangingSession.request get() = activeCheck
