/*
 * Connects a Flutter engine to Android Bluetooth, storage and activity-result services. Attaching
 * to the engine sets up three method channels, each served by a ChannelHandler with its own kind
 * number, and one contrast event channel. It also creates a single-thread executor and a
 * PackageProbe that share the main-thread handler. Bluetooth-enable, file-picker and contact
 * requests each keep their MethodChannel.Result in a field until onActivityResult answers it by
 * request code. Detaching answers parked enable and file-picker results with false, so the Dart
 * calls do not wait forever.
 */
package app.discovery

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.os.storage.StorageManager
import androidx.core.content.ContextCompat
import app.playback.dispatch.ChannelState
import app.replies.ResultPost
import app.tasks.TaskRunnable
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class RadioPlugin(@JvmField val callbacks: () -> Any?) : FlutterPlugin, ActivityAware, PluginRegistry.ActivityResultListener {
    lateinit var context: Context
    private lateinit var channel: MethodChannel;
    private var nativeUtilsChannel: MethodChannel? = null;
    private var notificationChannel: MethodChannel? = null
    private var contrastChannel: EventChannel? = null;
    private var contrastStreamHandler: HighContrastStreamHandler? = null;
    @JvmField var executor: ExecutorService? = null;
    @JvmField var probe: PackageProbe? = null;
    /**
     * Replies from the executor and from allocateStorage are posted through this handler, so every
     * MethodChannel.Result is answered on the main thread.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper());
    @JvmField var activity: android.app.Activity? = null;
    private var activityBinding: ActivityPluginBinding? = null;
    private var pendingEnableResult: MethodChannel.Result? = null;
    @JvmField var pendingFilePicker: PendingReply? = null;
    @JvmField var pendingResult: MethodChannel.Result? = null

    companion object {
        private const val ENABLE_REQUEST = 45822
        private const val FILE_PICKER_REQUEST = 45823
        private const val CONTACT_REQUEST = 45824

        /**
         * Reserve is 1% of the total size of the filesystem that holds filesDir. Every path,
         * including a thrown exception, posts exactly one reply through mainHandler. A null
         * requested with requestedSize true throws at the !! and ends in the kind 8 reply.
         */
        @JvmStatic fun allocateStorage(
            plugin: RadioPlugin,
            requestedSize: Boolean,
            requested: Long?,
            result: MethodChannel.Result,
        ) {
            val target = plugin.mainHandler
            try {
                val context = plugin.context
                val free = StatFs(context.filesDir.absolutePath)
                // Example: 64_000_000_000 total bytes give a reserve of 640_000_000.
                val reserve = free.totalBytes / 100
                if (Build.VERSION.SDK_INT >= 26) {
                    val manager = context.getSystemService(StorageManager::class.java)!!
                    val id = manager.getUuidForPath(context.filesDir)
                    val available = manager.getAllocatableBytes(id)
                    if (requestedSize) {
                        val size = requested!!
                        // Example: size 1_000_000_000 with reserve 640_000_000 needs 1_640_000_000
                        // allocatable bytes. If only 1_500_000_000 are allocatable, this throws
                        // and the catch posts the kind 8 reply. Any size above 4_000_000_000 is
                        // refused whatever the free space.
                        if (size > 4_000_000_000L || available < size + reserve) {
                            throw IOException("Insufficient storage")
                        }
                        // The reserve is allocated together with the request, so the system frees
                        // space for both.
                        manager.allocateBytes(id, size + reserve)
                        target.post(ResultPost(result, 6))
                    } else {
                        target.post(StorageReply(result, available, reserve))
                    }
                } else if (requestedSize) {
                    val size = requested!!
                    // Below API 26 nothing is allocated. The size is only checked against the free
                    // bytes minus the reserve.
                    if (size > free.availableBytes - reserve) throw IOException("Insufficient storage")
                    target.post(ResultPost(result, 7))
                } else {
                    target.post(ChannelState(result, free, reserve, 1))
                }
            } catch (e: Exception) {
                // Any failure, including IOException, a missing StorageManager or the !! on
                // requested, is reported the same way.
                target.post(ResultPost(result, 8))
            }
        }
    }

    /**
     * The executor must exist before PackageProbe is built, because the probe takes executor!!.
     * The notification and discovery channels are also stored in NotificationController and
     * EngineManager so other code can call into Dart.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        notificationChannel = MethodChannel(binding.binaryMessenger, "com.example.nonetchat/notification_actions").also {
            NotificationController.methodChannel = it
        }.apply { setMethodCallHandler(ChannelHandler(this@RadioPlugin, 0)) }
        contrastStreamHandler = HighContrastStreamHandler(context)
        contrastChannel = EventChannel(binding.binaryMessenger, "com.nonetchat/contrast").apply {
            setStreamHandler(contrastStreamHandler)
        }
        executor = Executors.newSingleThreadExecutor()
        probe = PackageProbe(context, executor!!, mainHandler)
        channel = MethodChannel(binding.binaryMessenger, "com.example.nonetchat/discovery")
            .apply { EngineManager.channel = this }.apply { setMethodCallHandler(ChannelHandler(this@RadioPlugin, 1)) }
        nativeUtilsChannel = MethodChannel(binding.binaryMessenger, "com.nonetchat/native_utils")
            .apply { setMethodCallHandler(ChannelHandler(this@RadioPlugin, 2)) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        contrastChannel?.setStreamHandler(null); contrastChannel = null;
        contrastStreamHandler?.unregister(); contrastStreamHandler = null
        pendingFilePicker?.let { it.done = true; it.result.success(false) }
        pendingFilePicker = null
        pendingEnableResult?.success(false); pendingEnableResult = null
        channel.setMethodCallHandler(null)
        nativeUtilsChannel?.setMethodCallHandler(null); nativeUtilsChannel = null
        notificationChannel?.setMethodCallHandler(null); notificationChannel = null
        NotificationController.methodChannel = null
        // Marks the probe's task queue closed under its lock. If a package is recorded as
        // installed, a read for its name is issued with an empty callback.
        probe?.let { manager ->
            val session = manager.taskQueue
            synchronized(session) {
                session.closed = true
                session.installed?.let { session.read(it.packageName) { _: Any? -> } }
            }
        }
        probe = null
        // Shut down after the probe is closed. A file-picker result that arrives later finds
        // executor null and replies false.
        executor?.shutdown(); executor = null
    }

    /**
     * Also used when the activity is reattached after a config change. It marks the engine as
     * acquired, clears a pending sleep, tells Dart "uiAttached" and wakes the runtime.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        activityBinding = binding
        binding.addActivityResultListener(this)
        EngineManager.engineState.acquired = true
        EngineManager.sleepPending = false
        EngineManager.channel?.invokeMethod("uiAttached", null)
        EngineManager.wakeRuntime(true)
    }

    override fun onDetachedFromActivityForConfigChanges() = detachActivity()

    override fun onDetachedFromActivity() = detachActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    /**
     * A parked enable request is answered false here because the activity that would deliver its
     * result is gone. stopIfIdle then lets EngineManager shut down if nothing else holds it.
     */
    private fun detachActivity() {
        activityBinding?.removeActivityResultListener(this)
        activityBinding = null
        activity = null
        pendingEnableResult?.success(false)
        pendingEnableResult = null
        EngineManager.engineState.acquired = false
        EngineManager.channel?.invokeMethod("uiDetached", null)
        EngineManager.stopIfIdle()
    }

    /**
     * Returning true claims the result for these three request codes. Any other code returns false
     * and is left to other listeners.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = when (requestCode) {
        ENABLE_REQUEST -> {
                // The reply comes from the adapter's actual state, not from resultCode. A missing
                // BLUETOOTH_CONNECT permission on API 31+, a SecurityException or a null adapter
                // all give false.
                pendingEnableResult?.let { pending ->
                    context.getSharedPreferences("nonet_discovery", Context.MODE_PRIVATE)
                    val enabled = try {
                        if (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.BLUETOOTH_CONNECT,
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.isEnabled
                        } else null
                    } catch (e: SecurityException) {
                        null
                    }
                    pending.success(enabled == true)
                }
                // "radiosChanged" is sent even when no enable call was parked.
                pendingEnableResult = null; EngineManager.channel?.invokeMethod("radiosChanged", null); true
            }
        FILE_PICKER_REQUEST -> {
                val pending = pendingFilePicker
                if (pending != null) {
                    val uri = data?.data
                    val worker = executor
                    // On cancel, a missing URI or a shut-down executor, the caller gets false
                    // right away. Otherwise TaskRunnable kind 6 gets the pending reply and the
                    // URI, and pendingFilePicker is not cleared on this path.
                    if (resultCode != Activity.RESULT_OK || uri == null || worker == null) {
                        pendingFilePicker = null
                        pending.result.success(false)
                    } else worker.execute(TaskRunnable(this, pending, uri, 6))
                }
                true
            }
        CONTACT_REQUEST -> {
                // Answers the presentContactCard call that ChannelHandler left in pendingResult:
                // true only when the contacts app reports the card as saved.
                val pending = pendingResult
                pendingResult = null
                pending?.success(resultCode == Activity.RESULT_OK)
                true
            }
        else -> false
    }

    /**
     * Canonicalising resolves ".." and symbolic links before the check. The file must be a regular
     * file directly inside one of the two directories; files in subfolders are refused. Example:
     * cacheDir/NoNetChatAudio/a/b.m4a fails because its parent is .../a. A refused file makes
     * require throw IllegalArgumentException.
     */
    fun requireAllowedFile(file: File): File {
        val allowedDirs = listOf(
            File(context.getDir("flutter", Context.MODE_PRIVATE), "NoNetChatFiles"),
            File(context.cacheDir, "NoNetChatAudio"),
        )
        val canonical = file.canonicalFile
        require(
            canonical.isFile && allowedDirs.any {
                val dir = it.canonicalFile
                dir.isDirectory && canonical.parentFile == dir
            }
        )
        return canonical
    }

    fun enableBluetooth(result: MethodChannel.Result) {
        if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_CONNECT,
            ) != PackageManager.PERMISSION_GRANTED
        ) return result.error("PERMISSION", "Radio permission required", null)
        context.getSharedPreferences("nonet_discovery", Context.MODE_PRIVATE)
        val wasEnabled = try {
            if (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.BLUETOOTH_CONNECT,
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.isEnabled
            } else null
        } catch (e: SecurityException) {
            null
        }
        // An adapter that is already on answers true without opening the system dialog.
        if (wasEnabled == true) return result.success(true)
        // Only one enable dialog may be open at a time, so a second caller gets false at once.
        if (pendingEnableResult != null) return result.success(false)
        // Without an attached activity, error() throws IllegalStateException to the caller.
        val activity = activity ?: error("Activity required")
        pendingEnableResult = result
        try {
            activity.startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), ENABLE_REQUEST)
        } catch (e: Exception) {
            // Clearing the slot before rethrowing keeps a failed launch from blocking every later
            // enable call.
            pendingEnableResult = null
            throw e
        }
    }
}
