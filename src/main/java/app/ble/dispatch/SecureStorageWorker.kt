package app.ble.dispatch

import app.discovery.DiscoveryConfig
import app.discovery.FindingPlugin
import app.discovery.FindingUwbNoticeParent
import app.discovery.NetworkRole
import app.discovery.NotificationRecord
import app.discovery.PeerRecord
import app.discovery.ProxyRecordingUtils
import app.discovery.TaskCallback
import com.google.android.gms.nearby.uwb.RangingCapabilities
import com.google.android.gms.nearby.uwb.UwbAddress
import com.google.android.gms.nearby.uwb.UwbClient
import com.google.android.gms.nearby.uwb.UwbComplexChannel
import java.util.concurrent.Executor
import kotlin.jvm.internal.CallableReference

/**
 * One class in two roles, chosen by the constructor.
 *
 * The UWB radio as one ranging session sees it (clientSource, executor): the client comes from
 * clientSource on first use (NoNetTaskRunner kind 4, which refuses once the session is no longer
 * current) and is kept in tertiary; each call waits for the client's Task on the executor, so a
 * device without a UWB service fails the call with the client's ApiException.
 *
 * The finding plugin's precise-location slot (kind, noticeParent, onChange): a target's UWB
 * session shows its notice on the search it belongs to. noticeParent gives that search for a
 * binding, or null; current is the one notice shown; onChange runs after current changes.
 */
class SecureStorageWorker {
    private val clientSource: (() -> Any?)?
    private val executor: Executor?
    private val kind: Int
    private val noticeParent: Any?
    private val onChange: Function0<*>?

    @JvmField var tertiary: Any? = null
    // The GATT-server lookup role (app.sqlite.TaskRunner kind 15): the server (ble.GattServerSession.Server)
    // and the BluetoothGattService whose registered copy is looked up.
    @JvmField var primary: Any? = null
    @JvmField var secondary: Any? = null
    // The advertiser role (app.channel.ChannelHandler kind 4): the GattServiceHolder whose
    // service is the AdvertisingOperation.
    @JvmField var holder: Any? = null
    var current: NoticeRequest? = null

    constructor(clientSource: () -> Any?, executor: Executor) {
        this.clientSource = clientSource
        this.executor = executor
        this.kind = -1
        this.noticeParent = null
        this.onChange = null
    }

    constructor(kind: Int, noticeParent: Any, onChange: Function0<*>) {
        this.clientSource = null
        this.executor = null
        this.kind = kind
        this.noticeParent = noticeParent
        this.onChange = onChange
    }

    private fun client(): UwbClient =
        (tertiary ?: clientSource!!().also { tertiary = it }) as UwbClient

    suspend fun awaitAvailability(): Boolean =
        ProxyRecordingUtils.awaitUwbResult(client().isAvailable(), executor!!, TaskCallback<Boolean>(0))

    suspend fun fetchRangingCapabilities(): DiscoveryConfig {
        val capabilities = ProxyRecordingUtils.awaitUwbResult(
            client().getRangingCapabilities(), executor!!, TaskCallback<RangingCapabilities>(1))
        return DiscoveryConfig(
            capabilities.supportsDistance(),
            capabilities.hasBackgroundRangingSupport(),
            capabilities.getSupportedConfigIds(),
            capabilities.getSupportedChannels(),
            capabilities.getSupportedRangingUpdateRates(),
        )
    }

    suspend fun readLocalAddress(): ByteArray =
        ProxyRecordingUtils.awaitUwbResult(client().getLocalAddress(), executor!!, TaskCallback<UwbAddress>(2))
            .getAddress()

    suspend fun fetchComplexChannel(): NetworkRole {
        val channel = ProxyRecordingUtils.awaitUwbResult(
            client().getComplexChannel(), executor!!, TaskCallback<UwbComplexChannel>(3))
        return NetworkRole(channel.getChannel(), channel.getPreambleIndex())
    }

    @Suppress("UNCHECKED_CAST")
    private fun parentOf(binding: PeerRecord): FindingUwbNoticeParent? =
        (noticeParent as (PeerRecord) -> FindingUwbNoticeParent?)(binding)

    /** A target binding can range only while the search it belongs to is there. */
    fun isSessionReady(binding: PeerRecord): Boolean = parentOf(binding) != null

    /** The notice stays bound while it is the current one and its search is still there. */
    fun isBindingActive(binding: PeerRecord): Boolean {
        val request = current ?: return false
        return request.binding.isSameAs(binding) && parentOf(binding)?.record === request.owner.record
    }

    /**
     * Shows the session's notice on its search. Only one notice is shown at a time; stillActive
     * is asked once the notice is up, so a session that ended meanwhile fails here.
     */
    suspend fun startRangingSession(binding: PeerRecord, notice: String, stillActive: Function0<*>) {
        val parent = checkNotNull(parentOf(binding))
        check(current.let { it == null || it.binding.isSameAs(binding) })
        current = NoticeRequest(parent, binding, notice)
        showOnSearch(parent, notice, binding.token())
        onChange?.invoke()
        check(stillActive.invoke() as Boolean)
    }

    /** Takes the binding's notice down, if it is the one shown. */
    fun cancelRanging(binding: PeerRecord) {
        val request = current?.takeIf { it.binding.isSameAs(binding) } ?: return
        showOnSearch(request.owner, null, null)
        current = null
        onChange?.invoke()
    }

    suspend fun stopRangingSession(binding: PeerRecord) = cancelRanging(binding)

    /**
     * Re-posts the search's notification (id 891, tagged with its token) with the notice and the
     * binding's token, or with the search's own text once notice is null, while the search is there.
     */
    private fun showOnSearch(parent: FindingUwbNoticeParent, notice: String?, uwbToken: String?) {
        val plugin = (noticeParent as CallableReference).boundReceiver as FindingPlugin
        val record = parent.record as NotificationRecord
        if (plugin.searches[record.token()] !== record || !record.active.get()) return
        plugin.notificationManager().notify(record.token(), 891, plugin.searchNotification(record, notice ?: record.body, uwbToken))
    }
}

/** One shown notice: the search it is shown on, the UWB binding and its text. */
class NoticeRequest(val owner: FindingUwbNoticeParent, val binding: PeerRecord, val notice: String)
