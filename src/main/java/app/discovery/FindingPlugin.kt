/*
 * Exposes a Flutter method channel that lets Dart claim one account and host pair, then run
 * finding rings, searches and lost searches, sound feedback, navigation, UWB sessions and beacon
 * notices, and keep a revocation journal. Every call enters onMethodCall, which checks its
 * arguments through the companion helpers and requires that this instance is activeInstance with
 * equal claimedArgs. It then builds a record, posts a notification and passes the record to
 * scheduler.start. The state shared across calls is ring, the searches map keyed by token, the
 * journal and the companion's activeInstance. Endings go through endRing or endSearch, which close
 * the record and report the reason to Dart; teardown releases shared ownership once nothing is
 * live. onAttachedToEngine must run before any call, and claim must come before every other method
 * except release.
 */
package app.discovery

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.channel.ChannelHandler as AdmissionCallback
import concurrency.CoroutineSlot as CloseTask
import app.sqlite.ValueFactory
import fr.talremex.nonetchat.DiscoveryService
import fr.talremex.nonetchat.FindingActionReceiver
import fr.talremex.nonetchat.MainActivity
import fr.talremex.nonetchat.R
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import app.playback.dispatch.BackgroundTask as TaskRunnable
import app.plugin.core.ComponentHolder
import app.ble.dispatch.SecureStorageWorker as SharedSlot
import java.util.LinkedHashMap

class FindingPlugin : FlutterPlugin, ActivityAware {
    companion object {
        private const val CHANNEL = "org.example.nonetchat/finding"

        private const val CLOCK = "clockMs"
        private const val KEY = "key"

        private const val LOCAL_GRANT = "grant"
        private const val PURPOSE = "purpose"
        private const val REVISION = "revision"
        private const val REMAINING_MS = "remainingMs"
        private const val CHANNEL_ID = "nonetchat_finding"
        /**
         * Process-wide owner of the claim. Claim sets it and teardown clears it, and nearly every
         * handler fails unless it is identical to the instance handling the call, so at most one
         * plugin instance serves Dart at a time.
         */
        @JvmField var activeInstance: FindingPlugin? = null
        /**
         * The Java helpers read the companion under this name and drop the value.
         */
        @JvmField val INSTANCE: FindingPlugin? = null

        /**
         * Same result as withVersion, exposed as a static for callers outside Kotlin.
         */
        @JvmStatic fun wrap(state: String, values: Map<String, Any?>) = withVersion(state, values)
        private const val ROLE = "role"
        private const val TITLE = "title"

        /**
         * Matches exactly 24 characters drawn from letters, digits, underscore and hyphen; a 23-
         * or 25-character value fails.
         */
        val tokenRegex = Regex("^[A-Za-z0-9_-]{24}$")
        /**
         * Matches exactly 64 lowercase hexadecimal characters, so an uppercase key is rejected.
         */
        val keyRegex = Regex("^[0-9a-f]{64}$")

        @JvmStatic fun searchUri(record: NotificationRecord, verb: String): Uri = Uri.Builder()
            .scheme("nonetchat-finding")
            .authority(record.values[HOST] as String)
            .appendPath(if (record.isLost) "lost" else "search")
            .appendPath(record.token())
            .appendPath(verb)
            .build()

        /**
         * Ring URIs carry no kind segment, only host, token and verb, so they never collide with
         * the search and lost paths.
         */
        @JvmStatic fun ringUri(record: ActionRecord, verb: String): Uri = Uri.Builder()
            .scheme("nonetchat-finding")
            .authority(record.values[HOST] as String)
            .appendPath(record.values[TOKEN] as String)
            .appendPath(verb)
            .build()

        private const val TOKEN = "token"
        private const val HOST = "host"
        private const val ACCOUNT = "account"
        private const val ID = "id"

        /**
         * Returns a copy in insertion order with version 1 and the given state flag added; for
         * example, ("closed", {account, host}) becomes {account, host, version: 1, closed: true}.
         * An existing "version" key is overwritten in place.
         */
        @JvmStatic fun withVersion(state: String, values: Map<String, Any?>): LinkedHashMap<String, Any?> =
            LinkedHashMap(values).also {
                it["version"] = 1
                it[state] = true
            }

        /**
         * Missing arguments become empty strings, which fail both patterns, so require throws. The
         * account must be a 64-hex key and the host a 24-character token. The returned map is the
         * claim identity, compared by map equality against claimedArgs.
         */
        fun accountAndHost(call: MethodCall): Map<String, Any> {
            val account = call.argument<String>(ACCOUNT).orEmpty()
            val host = call.argument<String>(HOST).orEmpty()
            require(keyRegex.matches(account) && tokenRegex.matches(host))
            return mapOf(ACCOUNT to account, HOST to host)
        }

        /**
         * Every method whose name contains "Lost" takes the local lost shape; all others,
         * including the search methods, are parsed as ring-shaped identities with token, id,
         * grant, key and revision.
         */
        fun findingArgs(call: MethodCall): LinkedHashMap<String, Any> =
            if (call.method.contains("Lost")) findingPurposeArgs(call, "lost") else ringArgs(call)

        fun findingPurposeArgs(
            call: MethodCall,
            purpose: String,
        ): LinkedHashMap<String, Any> {
            val values = accountAndHost(call)
            // Non-map arguments make this cast throw.
            val arguments = call.arguments as Map<*, *>
            // The caller must name one of the three local purposes, and the argument map must
            // carry the same value.
            require(purpose == "localPoint" || purpose == "pointNavigation" || purpose == "lost")
            require(arguments[PURPOSE] == purpose)
            // Local purposes never carry a remote key, grant or revision.
            require(
                listOf("key", "grant", "revision").none {
                    it in arguments
                },
            )
            val token = arguments["token"] as? String ?: error("Missing local token")
            val id = arguments[ID] as? String ?: error("Missing local ID")
            // Token and ID must both match the local ID pattern.
            require(LocalIds.pattern.matches(token) && LocalIds.pattern.matches(id))
            // Result order is account, host, purpose, id, token; map equality elsewhere ignores
            // order, but replies to Dart keep it.
            return LinkedHashMap(values + mapOf(PURPOSE to purpose, "id" to id, "token" to token))
        }

        /**
         * Accepts a non-blank value of at most 256 UTF-16 characters; an absent argument becomes
         * empty and fails. requireShortText applies the same rule.
         */
        fun requireShortString(call: MethodCall, label: String): String {
            val value = call.argument<String>(label).orEmpty()
            require(value.isNotBlank() && value.length <= 256)
            return value
        }

        fun requireShortText(call: MethodCall, label: String): String {
            val value = call.argument<String>(label).orEmpty()
            require(value.isNotBlank() && value.length <= 256)
            return value
        }

        /**
         * Throws unless key, grant and revision are all present, so lost-shaped maps must never
         * reach it; canPrepare returns before calling it for lost, and revokeFor filters lost
         * searches out first.
         */
        fun toJournalEntry(values: LinkedHashMap<String, Any>): RevocationKey {
            return RevocationKey(
                values[ACCOUNT] as String,
                values[KEY] as String,
                values[LOCAL_GRANT] as String,
                (values[REVISION] as Number).toLong(),
            )
        }

        /**
         * Builds account, host, token, id, grant, key and revision in that order. Token, id and
         * grant must be 24-character tokens and key a 64-hex key; the first invalid label throws.
         */
        fun ringArgs(call: MethodCall): LinkedHashMap<String, Any> {
            val values = LinkedHashMap<String, Any>(accountAndHost(call))
            listOf(TOKEN, ID, LOCAL_GRANT, KEY).forEach { label ->
                val value = call.argument<String>(label).orEmpty()
                val valid = if (label == KEY) keyRegex.matches(value) else tokenRegex.matches(value)
                require(valid)
                values[label] = value
            }
            // The revision must fit in an unsigned 32-bit value.
            val revision = call.argument<Number>(REVISION)?.toLong() ?: -1L
            // A missing revision becomes -1 and fails. The accepted range is 0 to 4294967295, so
            // 4294967296 is rejected.
            require(revision in 0.toUInt().toLong()..UInt.MAX_VALUE.toLong())
            values[REVISION] = revision
            return values
        }
    }

    lateinit var context: Context
    /**
     * Active searches keyed by their token. prepareSearch caps it at 1000 entries, and endSearch
     * acts only on the exact record stored under a token.
     */
    @JvmField val searches = linkedMapOf<String, NotificationRecord>()
    /**
     * Main-thread handler used for search expiry runnables and by the beacon controller.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())
    /**
     * The SupervisorJob keeps one failed child from cancelling the others. Main.immediate runs a
     * launched block inline when the caller is already on the main thread.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Runs admission for rings, searches and beacon notices through start and drops records
     * through remove; callers wrap remove in try because a record may already be gone.
     */
    val scheduler = ComponentHolder(
        clock = ValueFactory(6) as () -> Number,
        scheduler = PluginCallback(this, 3),
        canceller = PluginHandler(this, 1),
        kind = 11,
    )
    lateinit var feedback: FeedbackController
    lateinit var navigation: NavigationChannelHandler
    lateinit var uwbPermission: UwbPermissionController
    lateinit var uwb: ChannelHolder
    lateinit var preciseLocation: SharedSlot
    lateinit var beacon: BeaconNoticeController
    /**
     * Null before attach and after engine detach; canNotify and teardown treat null as detached
     * from Dart.
     */
    @JvmField var channel: MethodChannel? = null
    @JvmField var activityBinding: ActivityPluginBinding? = null
    /**
     * The account and host map accepted by claim, or null while unclaimed; handlers compare it
     * with each call's own pair.
     */
    @JvmField var claimedArgs: Any? = null
    @JvmField var ring: ActionRecord? = null
    var journal: Journal? = null
    /**
     * Tells whether the journal has been released; a fresh claim needs it true before it replaces
     * the journal.
     */
    var journalDetached = false
    /**
     * The running journal release, kept so that repeated teardowns await the same job instead of
     * starting another.
     */
    var journalJob: Deferred<*>? = null
    @JvmField var flushScheduled = false
    var statusReceiver: StateChangeReceiver? = null
    var screenReceiver: ScreenEventReceiver? = null
    /**
     * Stays false if the block-state receiver could not be registered, which makes canNotify
     * refuse every notification.
     */
    var receiverRegistered = false

    // The names the Java helpers use for the same state and checks.
    @JvmField val mainHandler = handler
    @JvmField val findingsById = searches
    val ringFinding get() = ring
    fun isReady() = canNotify()
    fun maybeReleaseResources() = teardown()
    fun detach() = teardown()
    fun endStaleSearches() = endStaleSessions()
    fun snapshot() = revocationState()
    fun hasSearchNotification(record: NotificationRecord) = isSearchNotificationShown(record)
    /**
     * Lost searches use the same tagged 891 notification as ordinary searches, so the same check
     * applies.
     */
    fun hasLostNotification(record: NotificationRecord) = isSearchNotificationShown(record)
    fun hasRingNotification(record: ActionRecord) = isRingNotificationShown(record)
    fun buildSearchNotification(record: NotificationRecord, text: String, uwbToken: String?) = searchNotification(record, text, uwbToken)
    fun buildRingNotification(record: ActionRecord) = ringNotification(record)

    /**
     * Sends a broadcast to the finding action receiver carrying host, token and verb.
     * FLAG_UPDATE_CURRENT replaces the extras of an equal pending intent, and the data URI keeps
     * stop and revoke distinct even though both use request code 0.
     */
    fun ringPendingIntent(
        record: ActionRecord,
        verb: String,
    ): PendingIntent {
        val intent = Intent(context, FindingActionReceiver::class.java)
            .setAction("fr.talremex.nonetchat.FINDING_ACTION")
            .setData(ringUri(record, verb))
            .putExtra(HOST, record.values[HOST] as String)
            .putExtra(TOKEN, record.values[TOKEN] as String)
            .putExtra("verb", verb)
        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    fun searchPendingIntent(
        record: NotificationRecord,
        verb: String,
    ): PendingIntent {
        val intent = Intent(context, FindingActionReceiver::class.java)
            .setAction("fr.talremex.nonetchat.FINDING_ACTION")
            .setData(searchUri(record, verb))
            .putExtra(HOST, record.values[HOST] as String)
            .putExtra(TOKEN, record.token())
            .putExtra("verb", verb)
        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * Host and token go into the extras so isSearchNotificationShown can recognise this
     * notification later. The optional UWB token is added only when given. The delete intent is
     * the stop intent, so dismissing the notification ends the search like pressing stop.
     */
    fun searchNotification(
        record: NotificationRecord,
        text: String,
        uwbToken: String?,
    ): Notification {
        val extras = Bundle().apply {
            putString("findingHost", record.values[HOST] as String)
            putString("findingToken", record.token())
            uwbToken?.let { putString("findingUwbToken", it) }
        }
        // Tapping the notification opens the main activity.
        val app = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_finding)
            .setContentTitle(record.title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(app)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setDeleteIntent(searchPendingIntent(record, "stop"))
            .setLocalOnly(true)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .addExtras(extras)
            .addAction(
                0,
                record.stop,
                searchPendingIntent(record, "stop"),
            )
            .apply {
                // Lost searches offer only stop; the revoke action and its label exist only for
                // ordinary searches.
                if (!record.isLost) {
                    addAction(
                        0,
                        record.revoke,
                        searchPendingIntent(record, "revoke"),
                    )
                }
            }
            .build()
    }

    /**
     * The body is both the text and the expanded text. isRingNotificationShown compares the posted
     * text with record.body, so changing one requires changing the other.
     */
    fun ringNotification(record: ActionRecord): Notification {
        val extras = Bundle().apply {
            putString("findingHost", record.values[HOST] as String)
            putString("findingToken", record.values[TOKEN] as String)
        }
        val app = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_finding)
            .setContentTitle(record.title)
            .setContentText(record.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(record.body))
            .setContentIntent(app)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setDeleteIntent(ringPendingIntent(record, "stop"))
            .setLocalOnly(true)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setLights(-1, 1000, 1000)
            .addExtras(extras)
            .addAction(0, record.stop, ringPendingIntent(record, "stop"))
            .addAction(0, record.revoke, ringPendingIntent(record, "revoke"))
            .build()
    }

    /**
     * Creates every controller before the method channel handler is installed, so no call can
     * reach an uninitialised lateinit field. preciseLocation is built before uwb because the UWB
     * holder receives it.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        feedback = FeedbackController(context, scope, PluginAction(this, 0), PluginAction(this, 7), PluginCallback(this, 4))
        navigation = NavigationChannelHandler(context, scope, PluginAction(this, 8), PluginAction(this, 9), PluginCallback(this, 0))
        preciseLocation = SharedSlot(
            8,
            UwbNoticeParentReference(
                1,
                this,
                FindingPlugin::class.java,
                "uwbNoticeParent",
                "uwbNoticeParent(Lorg/example/nonetchat/FindingUwbScope;)Lorg/example/nonetchat/FindingUwbNoticeParent;",
                0,
                0,
            ),
            PluginAction(this, 2),
        )
        // The UWB handler's event sink sends uwbEnded to Dart: ChannelInvoker's kind 1 is the
        // method-channel sink (its kind 2 posts a delayed runnable).
        uwb = ChannelHolder(context, scope, PluginHandler(this, 0), preciseLocation, PluginAction(this, 3), PluginAction(this, 4), PluginCallback(this, 1))
        uwbPermission = UwbPermissionController(scope, PermissionCallback(0, this), PluginHandler(this, 3), PluginAction(this, 5), UwbPermissionWork(this, null), PluginAction(this, 6))
        // The beacon notice: shown while notifications may be posted; a torn-down notice restarts
        // the discovery service; its end goes to Dart as beaconEnded.
        beacon = BeaconNoticeController(
            context,
            handler,
            ::canNotify,
            PluginAction(this, 5),
            SessionInfo { ContextCompat.startForegroundService(context, Intent(context, DiscoveryService::class.java)) },
            CheckedCallback(this, 4),
        )
        // The app and channel block-state broadcasts exist only from API 28 (P). Older versions
        // have nothing to listen for and count as registered.
        receiverRegistered = Build.VERSION.SDK_INT < Build.VERSION_CODES.P
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val receiver = StateChangeReceiver(this)
            try {
                val filter = IntentFilter(NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED).apply {
                    addAction(NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED)
                }
                ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
                statusReceiver = receiver
                receiverRegistered = true
            } catch (_: Exception) {
                receiverRegistered = false
            }
        }
        // A screen turning on or off ends the stale searches (ScreenEventReceiver).
        screenReceiver = ScreenEventReceiver(this).also {
            val filter = IntentFilter(Intent.ACTION_SCREEN_OFF).apply { addAction(Intent.ACTION_SCREEN_ON) }
            ContextCompat.registerReceiver(context, it, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        // Installed last, after the receivers, so the first call finds all state prepared.
        val methodChannel = MethodChannel(binding.binaryMessenger, CHANNEL)
        methodChannel.setMethodCallHandler { call, result -> onMethodCall(call, result) }
        channel = methodChannel
    }

    /**
     * releaseAll runs while channel is still set, so each ended session tries to notify Dart;
     * failures are swallowed. Channel is nulled before teardown so teardown takes its detached
     * path and releases the journal.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        activityBinding = null
        releaseAll()
        feedback.detachActivity()
        navigation.detachActivity()
        uwb.detachActivity()
        // Each receiver is unregistered once and then nulled, so a second detach does nothing.
        statusReceiver?.let(context::unregisterReceiver)
        statusReceiver = null
        screenReceiver?.let(context::unregisterReceiver)
        screenReceiver = null
        receiverRegistered = false
        channel?.setMethodCallHandler(null)
        channel = null
        teardown()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) { activityBinding = binding; feedback.attachActivity(binding.activity); navigation.attachActivity(binding.activity); uwb.attachActivity(binding.activity) }
    /**
     * A pending UWB permission request is finished with null values before the activity is
     * detached from each controller; the configuration-change variant below does the same.
     */
    override fun onDetachedFromActivity() { activityBinding = null; uwbPermission.request?.let { uwbPermission.finish(it, null, null) }; feedback.detachActivity(); navigation.detachActivity(); uwb.detachActivity() }
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) { activityBinding = binding; feedback.attachActivity(binding.activity); navigation.attachActivity(binding.activity); uwb.attachActivity(binding.activity) }
    override fun onDetachedFromActivityForConfigChanges() { activityBinding = null; uwbPermission.request?.let { uwbPermission.finish(it, null, null) }; feedback.detachActivity(); navigation.detachActivity(); uwb.detachActivity() }

    /**
     * Returns true only if every condition holds: an attached channel, a ready journal, a
     * registered block-state receiver, the "eligible" preference, a running discovery service, a
     * connected registry, app notifications enabled, and a finding channel that is not
     * IMPORTANCE_NONE. A channel not yet created passes the last check.
     */
    fun canNotify(): Boolean {
        if (channel == null || journal?.isReady != true || !receiverRegistered) return false
        val prefs = context.getSharedPreferences("nonet_discovery", Context.MODE_PRIVATE)
        if (!prefs.getBoolean("eligible", false)) return false
        if (DiscoveryService.instance == null || !ChannelState.registry.connected) return false
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val chan = notificationManager().getNotificationChannel(CHANNEL_ID)
            if (chan != null && chan.importance == NotificationManager.IMPORTANCE_NONE) return false
        }
        return true
    }

    /**
     * Lost searches need only canNotify. Ring-shaped identities also need a ready journal with the
     * same account, and their revocation key must not already appear among pending or retired
     * entries.
     */
    fun canPrepare(values: LinkedHashMap<String, Any>): Boolean {
        if (!canNotify()) return false
        if (values[PURPOSE] == "lost") return true
        val journal = journal ?: return false
        val state = journal.state
        val entry = toJournalEntry(values)
        if (!journal.isReady || entry.account != state.account) return false
        // A key that is already pending revocation cannot be prepared again.
        return (state.pending.toList() + journal.retired).distinct().none { it == entry }
    }

    /**
     * Validates and registers the search before touching notifications. Any exception after the
     * record is stored is answered with UNAVAILABLE and ends the search, which closes it and sends
     * searchEnded to Dart. Failures in the first check throw out of onMethodCall before any state
     * changes.
     */
    fun prepareSearch(call: MethodCall, result: MethodChannel.Result) {
        val values = findingArgs(call)
        val isLost = values[PURPOSE] == "lost"
        // Caps at 1000 searches in total, at most one lost search at a time, and at most 99
        // existing searches sharing a key before this one; a reused token is rejected.
        check(
            activeInstance === this &&
                claimedArgs == accountAndHost(call) &&
                canPrepare(values) &&
                values[TOKEN] !in searches &&
                searches.size < 1000 &&
                if (isLost) {
                    searches.values.none { it.isLost }
                } else {
                    searches.values.count { it.values[KEY] == values[KEY] } < 100
                },
        )
        // A missing sequence or remaining time becomes -1; a missing deadline throws at once.
        val phase = PhaseValidator(
            call.argument<Number>("sequence")?.toLong() ?: -1L,
            call.argument<Number>(REMAINING_MS)?.toLong() ?: -1L,
            call.argument<Number>("deadlineMs")?.toLong()
                ?: error("Missing native deadline"),
            ValueFactory(8),
        )
        val title = requireShortText(call, TITLE)
        val body = requireShortText(call, "body")
        val stop = requireShortText(call, "stop")
        // Lost records get an empty revoke label, which is never shown because searchNotification
        // adds the revoke action only for ordinary searches.
        val revoke = if (isLost) "" else requireShortText(call, "revoke")
        val record = NotificationRecord(
            values,
            title,
            body,
            stop,
            revoke,
            phase,
        )
        // Stored before posting so the catch's endSearch finds this exact record under its token;
        // endSearch returns early for any record not in the map.
        searches[record.token()] = record
        record.pendingResult = result
        // The expiry runnable is posted before any step that can fail, so even a failed prepare
        // has a timer, which closeSearch later removes.
        scheduleExpiry(record)

        try {
            check(ChannelState.registry.attach(this))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager = notificationManager()
                // The channel name follows this call's title. Sound and vibration are off,
                // matching the silent notification.
                val channel = NotificationChannel(
                    CHANNEL_ID,
                    title,
                    NotificationManager.IMPORTANCE_DEFAULT,
                ).apply { setSound(null, null); enableVibration(false) }
                manager.createNotificationChannel(channel)
            }
            // Checked again after channel creation, because canNotify reads the channel's
            // importance and the phase may have lapsed meanwhile.
            check(canNotify() && phase.isValid())

            // Tagged with the token under id 891, so each search holds its own notification.
            notificationManager().notify(
                record.token(),
                891,
                searchNotification(record, body, null),
            )
            scheduler.start(
                record,
                SearchCallback(this, record, 0),
                SearchCallback(this, record, 1),
                AdmissionCallback(record, result, this, values, 1))
        } catch (_: Exception) {
            record.active.set(false)
            result.error("UNAVAILABLE", "Finding indication unavailable", null)
            endSearch(record, "searchEnded")
        }
    }

    /**
     * Replaces any earlier expiry runnable and posts a new one after at most 10 seconds; with
     * 25000 ms remaining it fires at 10000 ms, with 3000 ms at 3000 ms. renewSearch calls it again
     * after each renewal.
     */
    fun scheduleExpiry(record: NotificationRecord) {
        record.timeout?.let(handler::removeCallbacks)
        val timeout = TaskRunnable(14, this, record).also { record.timeout = it }
        handler.postDelayed(timeout, minOf(10_000L, record.timer.remainingMs()))
    }

    /**
     * Marks the ring inactive, drops it from the scheduler and cancels its timeout. The CloseTask
     * is created once per record and reused, so repeated closes, including the two from endRing
     * with a revoke, share one task and pass only their attempt number. result is null for closes
     * started inside the plugin.
     */
    fun closeRing(record: ActionRecord, result: MethodChannel.Result?, attempt: Int?) {
        record.active.set(false)
        try { scheduler.remove(record) } catch (_: Exception) {}
        record.timeout?.let(handler::removeCallbacks); record.timeout = null
        val task = record.closeTask ?: CloseTask(RingCloseWork(record, this, null), scope).also { record.closeTask = it }
        val job = task.attempt(attempt)
        scope.launch(block = RingCloseResult(job, result, this, record, null))
    }

    /**
     * Same steps as closeRing, except that the search's timer is also cancelled before the record
     * is closed.
     */
    fun closeSearch(record: NotificationRecord, result: MethodChannel.Result?, attempt: Int?) {
        record.active.set(false)
        record.timer.cancel()
        try { scheduler.remove(record) } catch (_: Exception) {}
        record.timeout?.let(handler::removeCallbacks); record.timeout = null
        val task = record.closeTask ?: CloseTask(SearchCloseWork(this, record, null), scope).also { record.closeTask = it }
        val job = task.attempt(attempt)
        scope.launch(block = SearchCloseResult(job, result, this, record, null))
    }

    /**
     * Returns while any ring, search, feedback, navigation, UWB or precise location session is
     * live. When the engine is detached and the journal is not yet released, it starts one async
     * journal release, reused through journalJob, and awaits it. Otherwise it gives up registry
     * ownership and, once detached, clears the claim unless a UWB permission request is still
     * pending.
     */
    fun teardown() {
        if (ring != null || searches.isNotEmpty()) return
        if (feedback.current != null || navigation.current != null || uwb.session != null || preciseLocation.current != null) return
        if (channel == null && !journalDetached) {
            val release = journalJob ?: scope.async(block = JournalRelease(this, null, 2)).also {
                journalJob = it
                it.start()
            }
            scope.launch(block = AwaitRelease(release, this, null, 8))
            return
        }
        val registry = ChannelState.registry
        if (registry.owner === this) registry.owner = null
        ChannelState.release()
        if (channel == null && activeInstance === this) {
            if (uwbPermission.request != null) return
            claimedArgs = null
            activeInstance = null
        }
    }

    fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "claim" -> {
                // Only protocol version 1 is accepted.
                val version = call.argument<Int>("version")
                require(version == 1)
                val values = accountAndHost(call)
                val current = activeInstance
                // Another live owner blocks the claim. The same instance may claim again only with
                // an equal account and host, so switching accounts needs a release first.
                check(
                    (current == null || current === this) &&
                        (claimedArgs == null || claimedArgs == values),
                )
                // A fresh claim requires any earlier journal to be released, then discards it so a
                // new one is built for this account.
                if (claimedArgs == null) {
                    check(journal == null || journalDetached)
                    journal = null
                    journalJob = null
                    journalDetached = false
                }
                activeInstance = this
                claimedArgs = values
                // A repeated claim of the same pair keeps the existing journal.
                val store = journal ?: Journal(
                    values[ACCOUNT] as String,
                    scope,
                    RevocationStore(context, values[ACCOUNT] as String),
                    RevocationsChangedReference(
                        0,
                        this,
                        FindingPlugin::class.java,
                        "revocationsChanged",
                        "revocationsChanged()V",
                        0,
                        0,
                    ),
                ).also { journal = it }
                scope.launch(block = ClaimWork(store, this, values, result, null))
            }
            "state" -> {
                check(activeInstance === this && claimedArgs == accountAndHost(call))
                // If notifications can no longer be shown, every active ring and search is ended
                // before the state is reported.
                if (!canNotify()) endStaleSessions()
                if (!feedback.isAvailable()) feedback.reset()
                if (!navigation.isAvailable()) navigation.reset()
                uwb.refresh()
                // Non-null here because the check above compared it with the caller's pair.
                val values = claimedArgs!! as Map<String, Any>
                result.success(stateMap("observed", values))
            }
            "release" -> {
                // Release accepts an unclaimed plugin or the same pair, and fails while any
                // session or permission request is still open.
                val values = accountAndHost(call)
                check(claimedArgs == null || claimedArgs == values)
                val released = ring == null &&
                    searches.isEmpty() &&
                    feedback.current == null &&
                    navigation.current == null &&
                    uwb.session == null &&
                    preciseLocation.current == null &&
                    uwbPermission.request == null
                check(released)
                uwb.setEnabled(false)
                scope.launch(block = ReleaseWork(this, values, result, null))
            }
            "prepareSearch", "prepareLost", "prepareRing" -> {
                // Search and lost preparation go to prepareSearch; only a ring continues here.
                if (call.method != "prepareRing") { prepareSearch(call, result); return }
                val values = ringArgs(call)
                // At most one ring exists at a time.
                check(
                    activeInstance === this &&
                        claimedArgs == accountAndHost(call) &&
                        ring == null &&
                        canPrepare(values),
                )
                val title = requireShortString(call, TITLE)
                val record = ActionRecord(
                    values,
                    title,
                    requireShortString(call, "body"),
                    requireShortString(call, "stop"),
                    requireShortString(call, "revoke"),
                )
                // Assigned before posting so endRing in the catch passes its identity check.
                ring = record
                record.pendingResult = result
                try {
                    check(ChannelState.registry.attach(this))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val manager = notificationManager()
                        val channel = NotificationChannel(
                            CHANNEL_ID,
                            title,
                            NotificationManager.IMPORTANCE_DEFAULT,
                        )
                        channel.setSound(null, null)
                        // Lights on in white (-1), matching setLights in ringNotification.
                        channel.enableLights(true)
                        channel.setLightColor(-1)
                        channel.enableVibration(false)
                        manager.createNotificationChannel(channel)
                    }
                    check(canNotify())
                    // The ring notification has no tag and a fixed id 890, consistent with the
                    // single-ring rule.
                    notificationManager().notify(890, ringNotification(record))
                    scheduler.start(
                        record,
                        RingCallback(this, record, 0),
                        RingCallback(this, record, 1),
                        AdmissionCallback(record, result, this, values, 2),
                    )
                } catch (_: Exception) {
                    record.active.set(false)
                    result.error("UNAVAILABLE", "Finding indication unavailable", null)
                    endRing(record, "ended")
                }
            }
            "soundRing" -> {
                check(activeInstance === this && claimedArgs == accountAndHost(call))
                // The call's full ring identity, revision included, must equal the stored one.
                val record = ring?.takeIf { !it.closed && it.values == ringArgs(call) }
                    ?: error("Foreign finding ring")
                check(record.admitted && !record.ringing && record.active.get() && canNotify())
                // Only a 120000 ms maximum and a 1000 ms ramp are accepted; any other value
                // throws.
                require(
                    call.argument<Number>("maximumMs")?.toLong() == 120_000L &&
                        call.argument<Number>("rampMs")?.toLong() == 1000L,
                )
                record.ringing = true
                RingIndicator.setActive(record, true)
                // The deadline is on the elapsed-realtime clock; if the clock reads 5000, ringing
                // must stop by 125000.
                record.ringDeadline = SystemClock.elapsedRealtime() + 120_000L
                // Started lazily so the job is stored on the record before its body runs; with
                // Main.immediate an eager start could run the body inline before the assignment.
                val job = scope.launch(start = CoroutineStart.LAZY, block = RingWork(this, record, result, null))
                record.ringJob = job
                job.start()
            }
            "closeSearch", "closeLost", "closeRing" -> {
                // Arguments are parsed before the ownership check, so malformed identities throw
                // first.
                val values = if (call.method == "closeRing") ringArgs(call) else findingArgs(call)
                check(claimedArgs == accountAndHost(call) && activeInstance === this)
                if (call.method == "closeRing") {
                    val record = ring
                    // With no record, the close still succeeds as "closed", so repeating a close
                    // is harmless.
                    if (record == null) {
                        result.success(withVersion("closed", values)); return
                    }
                    check(record.values == values)
                    // An attempt number is required and is passed to the record's cached close
                    // task.
                    closeRing(record, result, call.argument<Int>("attempt") ?: error("Missing close attempt"))
                    return
                }
                val reference = searches[values[TOKEN]]
                if (reference == null) { result.success(withVersion("closed", values)); return }
                check(reference.values == values)
                closeSearch(reference, result, call.argument<Int>("attempt") ?: error("Missing close attempt")); return
            }
            "fenceSearch", "fenceLost", "fenceRing" -> {
                val values = if (call.method == "fenceRing") ringArgs(call) else findingArgs(call)
                check(claimedArgs == accountAndHost(call) && activeInstance === this)
                if (call.method == "fenceRing") {
                    ring?.takeIf { it.values == values }?.let {
                        it.active.set(false)
                        try { scheduler.remove(it) } catch (_: Exception) {}
                    }
                } else {
                    val record = searches[values[TOKEN]]?.takeIf { it.values == values }
                    if (record != null) {
                        record.active.set(false)
                        record.timer.cancel()
                        val session = uwb.session
                        // A UWB session whose binding matches the fenced search is closed with it.
                        if (session != null && session.binding.matches(record.values)) uwb.closeSession(session, null, null)
                        try { scheduler.remove(record) } catch (_: Exception) {}
                    }
                }
                result.success(withVersion("retired", values))
            }
            "renewSearch", "renewLost" -> {
                check(activeInstance === this && claimedArgs == accountAndHost(call))
                val values = findingArgs(call)
                val record = searches[values[TOKEN]]?.takeIf { !it.closed && it.values == values }
                    ?: error("Foreign finding search")
                val state = record.timer
                // Renewal needs an active, still-visible search whose timer is valid and
                // renewable.
                check(record.active.get() && canNotify() && isSearchNotificationShown(record) && state.isValid() && state.renewable)
                val next = state.renew(
                    call.argument<Number>("sequence")?.toLong() ?: -1L,
                    call.argument<Number>(REMAINING_MS)?.toLong() ?: -1L,
                    call.argument<Number>("deadlineMs")?.toLong() ?: error("Missing native deadline"),
                )
                // The timer must accept the new sequence, remaining time and deadline, otherwise
                // the call fails and the old expiry stays in place.
                check(next)
                scheduleExpiry(record)
                // The reply carries the sequence the timer now holds.
                result.success(withVersion("renewed", record.values) + mapOf("sequence" to state.sequence))
            }
            "requestUwbPermission", "fenceUwbPermission", "closeUwbPermission" -> {
                check(activeInstance === this && claimedArgs == accountAndHost(call))
                uwbPermission.handle(call, result)
            }
            "prepareUwb", "renewUwb", "fenceUwb", "closeUwb", "startUwb" -> {
                check(activeInstance === this && claimedArgs == accountAndHost(call))
                val arguments = call.arguments as Map<*, *>
                // UWB bindings never carry a local purpose.
                require(!arguments.containsKey(PURPOSE))
                val binding = LinkedHashMap<String, Any>()
                for (label in listOf(HOST, ACCOUNT, TOKEN, KEY, ID, LOCAL_GRANT)) {
                    val value = arguments[label] as? String ?: error("Missing UWB binding")
                    // Account and key use the key pattern; host, token, id and grant use the token
                    // pattern.
                    val pattern = if (label != ACCOUNT && label != KEY) CapabilityHandle.tokenPattern else CapabilityHandle.keyPattern
                    require(pattern.matches(value))
                    binding[label] = value
                }
                val revision = arguments[REVISION]
                // Only integer types are accepted; a floating value such as 1.0 fails even when
                // whole.
                require(revision is Int || revision is Long)
                val revisionValue = (revision as Number).toLong()
                // The same 0 to 4294967295 range ringArgs enforces.
                require(revisionValue in 0L until 4294967296L)
                binding[REVISION] = revisionValue
                val optionRevision = arguments["optionRevision"]
                require(optionRevision is Int || optionRevision is Long)
                val optionRevisionValue = (optionRevision as Number).toLong()
                require(optionRevisionValue >= 0L)
                binding["optionRevision"] = optionRevisionValue
                val role = arguments[ROLE]
                // A target must name a parent token; a seeker must not send one.
                require(role == "seeker" || role == "target")
                binding[ROLE] = role as String
                if (role == "target") {
                    val parent = arguments["parentToken"] as? String ?: error("Missing UWB parent")
                    require(CapabilityHandle.tokenPattern.matches(parent))
                    binding["parentToken"] = parent
                } else {
                    require(!arguments.containsKey("parentToken"))
                }
                uwb.handle(call, CapabilityHandle(binding.toMap()), result)
            }
            "configureUwb" -> {
                check(activeInstance === this && claimedArgs == accountAndHost(call))
                uwb.setEnabled(call.argument<Boolean>("enabled") ?: error("Missing UWB choice"))
                // Replies with the claimed pair and the current UWB capabilities after the change.
                result.success(withVersion("configured", claimedArgs!! as Map<String, Any>) + uwbCapabilities())
            }
            "prepareNavigation", "renewNavigation", "fenceNavigation", "closeNavigation" -> {
                check(activeInstance === this && claimedArgs == accountAndHost(call))
                // A pointNavigation purpose uses the local identity shape; any other value, or
                // none, must be a ring-shaped identity.
                val identity = if (call.argument<String>(PURPOSE) == "pointNavigation") {
                    findingPurposeArgs(call, "pointNavigation")
                } else {
                    ringArgs(call)
                }
                navigation.handle(call, identity, result)
            }
            "capturePoint", "fencePoint", "closePoint", "renewPoint" -> {
                check(activeInstance === this && claimedArgs == accountAndHost(call))
                navigation.handle(call, findingPurposeArgs(call, "localPoint"), result)
            }
            "prepareFeedback", "fenceFeedback", "updateFeedback", "closeFeedback" -> {
                check(activeInstance === this && claimedArgs == accountAndHost(call))
                // Sound and haptic become part of the identity, so update, fence and close must
                // repeat the same choices to match the current record.
                val state = LinkedHashMap<String, Any>(ringArgs(call))
                val sound = call.argument<Boolean>("sound") ?: error("Missing sound choice")
                val haptic = call.argument<Boolean>("haptic") ?: error("Missing haptic choice")
                // At least one of sound or haptic must be on.
                require(sound || haptic)
                state["sound"] = sound
                state["haptic"] = haptic
                when (call.method) {
                    "prepareFeedback" -> {
                        // Only one feedback record at a time, and only while feedback is
                        // available.
                        check(feedback.current == null && feedback.isAvailable())
                        val task = PlaybackClock(ValueFactory(2))
                        FeedbackController.applyArguments(task, call)
                        val record = FeedbackRecord(
                            state,
                            state["sound"] as Boolean,
                            state["haptic"] as Boolean,
                            task,
                        )
                        feedback.current = record
                        feedback.indicator.prepare()
                        record.pendingResult = result
                        record.revision = task.revision
                        feedback.publish(record)
                        feedback.schedule(record)
                    }
                    "updateFeedback" -> {
                        val record = feedback.current?.takeIf { !it.closed && it.values == state }
                            ?: error("Foreign finding feedback")
                        val task = record.options
                        // An update is refused while an earlier answer is still pending, so only
                        // one result waits at a time.
                        check(record.active.get() && feedback.isAvailable() && record.pendingResult == null)
                        FeedbackController.applyArguments(task, call)
                        record.pendingResult = result
                        record.outcome = "updated"
                        record.revision = task.revision
                        feedback.publish(record)
                        feedback.schedule(record)
                    }
                    "fenceFeedback" -> {
                        val record = feedback.current
                        // A mismatched identity is ignored, but the reply is still "retired".
                        if (record != null && record.values == state) feedback.fence(record)
                        result.success(withVersion("retired", state))
                    }
                    "closeFeedback" -> {
                        val record = feedback.current
                        if (record == null) { result.success(withVersion("closed", state)); return }
                        check(record.values == state)
                        feedback.close(record, result, call.argument<Int>("attempt") ?: error("Missing close attempt"))
                    }
                    else -> error("Unknown finding feedback method")
                }
            }
            "retryRevocations", "ackRevocation" -> {
                val values = accountAndHost(call)
                check(activeInstance === this && claimedArgs == values && !journalDetached)
                val journal = journal ?: error("Finding journal unavailable")
                val retired = journal.retired
                val journalState = journal.state
                val job: Deferred<Unit>
                if (call.method == "ackRevocation") {
                    val entry = RevocationKey(
                        values[ACCOUNT] as String,
                        call.argument<String>(KEY).orEmpty(),
                        call.argument<String>(LOCAL_GRANT).orEmpty(),
                        call.argument<Number>(REVISION)?.toLong() ?: -1L,
                    )
                    // Every ring or search revocation with this key is marked acknowledged,
                    // whether or not the journal still lists it.
                    ring?.let { record -> record.revocation?.takeIf { it.key == entry }?.let { it.acknowledged = true } }
                    searches.values.forEach { record -> record.revocation?.takeIf { it.key == entry }?.let { it.acknowledged = true } }
                    // An entry found among pending or retired entries is removed from retired. If
                    // it is pending it is added to acknowledged; otherwise the removal must have
                    // succeeded. The journal is then saved and flushed. An unknown entry completes
                    // at once.
                    if ((journalState.pending.toList() + retired).distinct().contains(entry)) {
                        check(!journal.closed)
                        val pending = journalState.pending
                        require(entry.account == journalState.account)
                        val removed = retired.remove(entry)
                        if (pending.toList().contains(entry)) {
                            require(entry.account == journalState.account)
                            check(pending.contains(entry))
                            journalState.acknowledged.add(entry)
                        } else {
                            check(removed)
                        }
                        journal.save()
                        // The flag is true when a flush is already running or the journal is not
                        // yet flushed.
                        job = journal.flush(journal.flushing != null || !journal.flushed)
                    } else {
                        job = CompletableDeferred(Unit)
                    }
                } else {
                    val pendingRelease = journalJob
                    // A finished release job is forgotten so a later teardown can start another.
                    if (pendingRelease != null && pendingRelease.isCompleted) journalJob = null
                    check(!journal.closed)
                    // A retry always flushes with the flag set and keeps the job on the journal.
                    job = journal.flush(true)
                    journal.flushJob = job
                }
                scope.launch(block = RevocationRetryResult(job, result, this, values, null))
            }
            "prepareBeacon", "closeBeacon" -> {
                check(activeInstance === this && claimedArgs == accountAndHost(call))
                // A notice is known by the claimed account and host and its own key; close names
                // the same three.
                val values = LinkedHashMap<String, Any?>(accountAndHost(call)).also { it[KEY] = requireShortString(call, KEY) }
                if (call.method == "closeBeacon") { beacon.startBeacon(values, result); return }
                // The discovery service's notification 888 takes the notice's title and text and
                // carries its key; the answer waits until it is seen there.
                val session = NoticeState(values, ServiceRegistration(requireShortString(call, TITLE), requireShortString(call, "text"), values[KEY] as String))
                DiscoveryForegroundManager.attachForeground(session.channel)
                beacon.session = session
                scheduler.start(session, { beacon.isNoticeActive(session) }, { beacon.matchesNotice(session) }, CallbackTask(beacon, session, result, values, 0))
            }
            else -> result.notImplemented()
        }
    }

    fun notificationManager(): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // The ring notification uses id 890; searches use id 891 tagged with their token.
    fun isRingNotificationShown(record: ActionRecord): Boolean {
        val values = record.values
        // Only notification id 890 with this ring's host and token counts, and its text must still
        // equal the body.
        for (notification in notificationManager().activeNotifications) {
            val extras = notification.notification.extras
            if (notification.id == 890 &&
                extras.getString("findingHost") == values[HOST] &&
                extras.getString("findingToken") == values[TOKEN]
            ) {
                if (extras.getCharSequence("android.text")?.toString() == record.body) return true
            }
        }
        return false
    }

    // adapter.DispatchTask kind 17's names for the search-expiry checks.
    fun isSearchAllowed(): Boolean = canNotify()
    fun refreshSearch(record: NotificationRecord): Boolean = isSearchNotificationShown(record)

    fun isSearchNotificationShown(record: NotificationRecord): Boolean {
        for (notification in notificationManager().activeNotifications) {
            // Searches post under id 891 only, so other ids are skipped.
            if (notification.id != 891) continue
            val values = record.values
            val extras = notification.notification.extras
            if (notification.tag == record.token() &&
                extras.getString("findingHost") == values[HOST] &&
                extras.getString("findingToken") == record.token()
            ) {
                // The text may also have been replaced by the UWB notice of this search.
                if (extras.getCharSequence("android.text")?.toString() != record.body) {
                    val request = preciseLocation.current
                    // The alternative text is accepted only when the current precise location
                    // request belongs to this exact record and its binding matches; otherwise the
                    // loop moves on to the next notification.
                    val notice = if (request != null && request.owner.record === record && request.binding.matches(values)) {
                        UwbNotice(request.binding.token(), request.notice)
                    } else {
                        null
                    }
                    val text = notice?.text ?: continue
                    if (extras.getCharSequence("android.text")?.toString() != text) continue
                }
                return true
            }
        }
        return false
    }

    /**
     * Lists at most 1000 distinct entries from pending and retired together. Without a journal it
     * reports not ready and an empty list.
     */
    fun revocationState(): Map<String, Any> {
        val ready = journal?.isReady == true
        val tracked = journal
        val pending = tracked?.let { journal ->
            val entries = (journal.state.pending.toList() + journal.retired).distinct()
            entries.take(1000).map { entry ->
                mapOf(
                    ACCOUNT to entry.account,
                    KEY to entry.key,
                    LOCAL_GRANT to entry.grant,
                    REVISION to entry.revision,
                )
            }
        } ?: emptyList()
        return mapOf(
            "canRevokeDurably" to true,
            "revocationStoreReady" to ready,
            "pendingRevocations" to pending,
        )
    }

    /**
     * Requires a journal. Each matching ring and ordinary search gets a SeekerHandler once,
     * keeping any earlier one. Matching searches are closed at once. The ring is closed only if
     * its revocation carries this entry, which holds once the first step has attached it.
     */
    fun revokeFor(values: LinkedHashMap<String, Any>) {
        val entry = toJournalEntry(values)
        val guardianAuthority = journal ?: error("Finding journal unavailable")
        ring?.takeIf { toJournalEntry(it.values) == entry }?.let { ringRecord ->
            ringRecord.active.set(false)
            if (ringRecord.revocation == null) ringRecord.revocation = SeekerHandler(entry, guardianAuthority)
        }
        searches.values.filter { !it.isLost && toJournalEntry(it.values) == entry }.forEach { record ->
            record.active.set(false)
            record.timer.cancel()
            if (record.revocation == null) record.revocation = SeekerHandler(entry, guardianAuthority)
            closeSearch(record, null, null)
        }
        ring?.takeIf { it.revocation?.key == entry }?.let { closeRing(it, null, null) }
    }

    fun uwbCapabilities(): Map<String, Any?> {
        // Hardware support is reported only from API 34 (UPSIDE_DOWN_CAKE); earlier versions and
        // any lookup failure report false.
        val hardwareFeature = try {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                uwb.context.packageManager.hasSystemFeature(PackageManager.FEATURE_UWB)
        } catch (_: Exception) {
            false
        }
        return mapOf(
            "uwbHardware" to hardwareFeature,
            "uwbEnabled" to uwb.options.enabled,
            "uwbRevision" to uwb.options.revision,
            "canUwb" to (uwb.options.enabled && uwb.isAvailable()),
            "canRequestUwbPermission" to ::uwbPermission.isInitialized,
        )
    }

    /**
     * Later maps overwrite earlier keys on collision. The clock value is the elapsed-realtime
     * clock at the moment of the reply.
     */
    fun stateMap(state: String, values: Map<String, Any>): Map<String, Any?> =
        withVersion(state, values) + mapOf(
            "ready" to canNotify(),
            "canFence" to true,
            "canSearch" to true,
            "canLost" to true,
            "canFeedback" to true,
            "canNavigate" to navigation.context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS),
            "canCapturePoint" to navigation.context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS),
            CLOCK to SystemClock.elapsedRealtime(),
        ) + uwbCapabilities() + revocationState()

    /**
     * The isInitialized guards let this run even if attach never created these fields. The
     * permission request, UWB session, feedback and navigation are ended first, then all active
     * rings and searches.
     */
    fun releaseAll() {
        if (::uwbPermission.isInitialized) uwbPermission.request?.let { uwbPermission.finish(it, null, null) }
        if (::uwb.isInitialized) uwb.session?.let { uwb.endSession(it) }
        if (::feedback.isInitialized) feedback.reset()
        if (::navigation.isInitialized) navigation.reset()
        endStaleSessions()
    }

    fun endStaleSessions() {
        if (::uwb.isInitialized) {
            val localSeeker = uwb.session
            // Only non-persistent UWB sessions end here; persistent ones survive stale cleanup.
            if (localSeeker != null && !localSeeker.binding.isPersistent()) uwb.endSession(localSeeker)
        }
        ring?.takeIf { it.active.get() }?.let { endRing(it, "ended") }
        // Iterates a copy so that searches can change while each one ends.
        searches.values.toList().filter { it.active.get() }.forEach {
            endSearch(it, "searchEnded")
        }
    }

    /**
     * Acts only on the current, unclosed ring. A "revoke" reason records the revocation before the
     * close. The reason itself is sent to Dart as the event name, and a failed send is ignored.
     */
    fun endRing(record: ActionRecord, reason: String) {
        if (ring !== record) return
        if (record.closed) return
        record.active.set(false)
        if (reason == "revoke") revokeFor(record.values)
        try { scheduler.remove(record) } catch (_: Exception) {}
        closeRing(record, null, null)
        try { channel?.invokeMethod(reason, record.values) } catch (_: Exception) {}
    }

    /**
     * Lost searches never revoke. Their event becomes lostStop for searchStop and lostEnded for
     * anything else, so a lost search ended with searchRevoke reports lostEnded. Ordinary searches
     * report the reason unchanged.
     */
    fun endSearch(record: NotificationRecord, reason: String) {
        if (searches[record.token()] !== record || record.closed) return
        record.active.set(false)
        record.timer.cancel()
        if (reason == "searchRevoke" && !record.isLost) revokeFor(record.values)
        try { scheduler.remove(record) } catch (_: Exception) {}
        closeSearch(record, null, null)
        val eventReason = if (record.isLost) {
            if (reason == "searchStop") "lostStop" else "lostEnded"
        } else reason
        try { channel?.invokeMethod(eventReason, record.values) } catch (_: Exception) {}
    }
}
