package app.dispatch

import android.app.Activity.RESULT_CANCELED
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattService
import android.content.Intent
import android.content.IntentSender
import android.util.Log
import app.ble.channel.ErrorMapper
import app.ble.channel.GattCallbackHandler3
import app.ble.channel.AdvertisingOperation
import app.ble.channel.GattServerHandler
import app.ble.channel.UniversalBleCallbackChannel
import app.ble.dispatch.SecureStorageWorker
import app.discovery.GattServiceHolder
import compat.ActivityResultRegistryImpl
import events.ListenerHolder
import events.ValueUpdateListener
import handlers.Dispatcher
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CopyOnWriteArraySet
import result.ResultHolder

// Kind 1: the holder's service is the AdvertisingOperation that completes the add-service call.
private fun Any?.complete(value: Any?, cause: Throwable?) = (this as AdvertisingOperation).complete(value, cause)

// Kind 1 reads the server's GattServiceHolder as owner.value: the owner's advertiser-role holder.
private val SecureStorageWorker.value: Any?
    get() = holder

// Kind 2 reads the central plugin by its connection listener's names: a GATT matches when it is
// the device's current client, and the listener is the plugin's callback channel.
private fun GattCallbackHandler3.matches(gatt: BluetoothGatt): Boolean =
    synchronized(gatts) { gatts[gatt.device.address] === gatt }

private val GattCallbackHandler3.listener: UniversalBleCallbackChannel?
    get() = callbackChannel

@Suppress("UNUSED_PARAMETER")
private fun UniversalBleCallbackChannel.sendState(
    address: String,
    connected: Boolean,
    message: String?,
    code: Any?,
    errorCode: Long?,
    reply: () -> Unit,
) = onConnectionChanged(address, connected, message)

// Kind 5 delivers the queued event to each listener.
private fun ValueUpdateListener.onValueUpdate(listener: Any?) = invoke(listener as Any)

// Posted action; kind selects what is done with target, arg and payload.
class ActionTask : Runnable {
    val kind: Int
    val target: Any?
    val arg: Int
    val payload: Any?

    constructor(target: Any?, arg: Int, payload: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.arg = arg
        this.payload = payload
    }

    /**
     * Sets the same fields as the constructor above; only the parameter order differs.
     */
    constructor(target: Any?, payload: Any?, arg: Int, kind: Int) {
        this.kind = kind
        this.target = target
        this.payload = payload
        this.arg = arg
    }

    /**
     * Each branch casts target and payload to the types its kind expects, so a mismatched pair
     * throws ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val view = target as PdfViewHost
                val result = payload as MethodChannel.Result
                val page = arg
                // Every path answers result exactly once: false when closed, without core, or on
                // failure, and true only after all three steps succeed.
                if (view.closed) { result.success(false); return }
                val core = view.core ?: run { result.success(false); return }
                try { core.applyPage(page); core.persist(); core.invalidate(); result.success(true) }
                catch (e: Exception) { Log.w("FlutterPDFView", "setPage failed", e); result.success(false) }
            }
            1 -> {
                val server = target as GattServerHandler
                val service = payload as BluetoothGattService
                val status = arg
                val holder = server.owner.value as GattServiceHolder
                val exception = when (status) {
                    BluetoothGatt.GATT_SUCCESS -> null
                    else -> IllegalStateException("Bitchat service unavailable")
                }
                val current = holder.context as BluetoothGattService
                // The identity check drops callbacks for any service other than the one the holder
                // currently tracks.
                if (service === current) {
                    // connected is set for any status, and a failed status travels as the
                    // exception passed to complete.
                    holder.connected = true
                    holder.service.complete(current, exception)
                }
            }
            2 -> {
                val handler = target as GattCallbackHandler3
                val gatt = payload as BluetoothGatt
                val status = arg
                // Events for another GATT connection, or with no listener attached, are dropped.
                if (!handler.matches(gatt)) return
                val listener = handler.listener ?: return
                val address = gatt.device.address
                val message = ErrorMapper.message(status)
                val code = ErrorMapper.code(status)
                // Only a failed status is reported as a numeric error.
                val errorCode = status.takeIf { it != BluetoothGatt.GATT_SUCCESS }?.toLong()
                listener.sendState(address, true, message, code, errorCode) {}
            }
            3 -> {
                val registry = target as ActivityResultRegistryImpl
                val requestCode = arg
                val value = (payload as ResultHolder).value
                // The registry drops a request code with no registered key, keeps the value for
                // later pickup while no callback is registered, and delivers it at most once per
                // launch.
                registry.dispatchResult(requestCode, value)
            }
            4 -> {
                val registry = target as ActivityResultRegistryImpl
                val requestCode = arg
                val exception = payload as IntentSender.SendIntentException
                // A failed IntentSender launch is reported as a canceled result whose intent
                // carries the exception.
                registry.dispatchResult(requestCode, RESULT_CANCELED, Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception))
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                val holders = target as CopyOnWriteArraySet<ListenerHolder>
                val flag = arg
                val event = payload as ValueUpdateListener
                // The set's iterator is a snapshot, so holders removed meanwhile still appear; the
                // removed flag skips them.
                val iterator = holders.iterator()
                while (iterator.hasNext()) {
                    val holder = iterator.next()
                    if (holder.removed) continue
                    // -1 means the event carries no flag.
                    if (flag != -1) holder.counter.add(flag)
                    holder.dirty = true
                    event.onValueUpdate(holder.value)
                }
            }
            else -> {
                // Any kind other than 0 to 5 passes index and payload to the dispatcher's handler.
                val dispatcher = target as Dispatcher
                val index = arg
                val value = payload
                dispatcher.handler.invoke(index, value)
            }
        }
    }
}
