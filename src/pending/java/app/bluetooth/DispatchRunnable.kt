/*
 * Carries one deferred action per instance, picked by kind, and runs it when posted to a thread or
 * executor. The four fields are set once in a constructor and then read by run(), which casts
 * target and payload to the types that kind needs. Kind 0 moves a PDF view to a page and answers a
 * channel result. Kinds 1 and 2 hand a request code's output to a registry. Kind 3 resolves a
 * pending GATT service lookup, kind 4 reports a GATT status, kind 5 fans an event out to a
 * listener set, and any other kind forwards to a relay.
 */
package app.bluetooth

import A5.s
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattService
import android.content.Intent
import android.content.IntentSender
import android.util.Log
import ble.BleController
import ble.BondIntentParser
import ble.CompletionJob
import ble.GattServerCallback
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import app.discovery.BleGattDevice
import io.flutter.plugin.common.MethodChannel
import listeners.ListenerEntry
import listeners.ListenerEvent
import relay.ValueRelay
import java.util.concurrent.CopyOnWriteArraySet

/** Runs one of several deferred actions; [kind] selects which one. */
class DispatchRunnable : Runnable {
    /**
     * Only 0 to 5 have their own branch in run(); every other value falls through to the relay
     * branch.
     */
    @JvmField val kind: Int
    @JvmField val target: Any?
    @JvmField val argument: Int
    @JvmField val payload: Any?

    constructor(target: Any?, argument: Int, payload: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.argument = argument
        this.payload = payload
    }

    /**
     * Same fields as the first constructor with argument and payload swapped in the parameter
     * list, so callers can pass either order and get the same stored values.
     */
    constructor(target: Any?, payload: Any?, argument: Int, kind: Int) {
        this.kind = kind
        this.target = target
        this.payload = payload
        this.argument = argument
    }

    override fun run() {
        when (kind) {
            0 -> {
                val view = target as PdfViewController
                val result = payload as MethodChannel.Result
                val page = argument
                // The result gets exactly one answer: true only when the view isn't disposed, has
                // a pdfView and none of the three calls throws; every other path answers false.
                if (!view.disposed) {
                    val pdfView = view.pdfView
                    if (pdfView != null) {
                        try {
                            pdfView.showPage(page)
                            view.pdfView!!.refreshPages()
                            view.pdfView!!.invalidate()
                            result.success(true)
                            return
                        } catch (e: Exception) {
                            Log.w("FlutterPDFView", "setPage failed", e)
                            result.success(false)
                            return
                        }
                    }
                }
                result.success(false)
            }
            1 -> {
                val registry: ActivityResultRegistry = target as ActivityResultRegistry
                val requestCode = argument
                val output = (payload as ActivityResultContract.SynchronousResult<*>).value
                // A request code with no key in the registry is ignored and the output is dropped.
                // Otherwise the output goes to the registered callback, or is kept as a pending
                // result until one is registered.
                registry.dispatchResult(requestCode, output)
            }
            2 -> {
                val registry: ActivityResultRegistry = target as ActivityResultRegistry
                val requestCode = argument
                val intentSender = payload as IntentSender.SendIntentException
                // The exception travels inside an Intent with result code 0 through the registry's
                // own dispatchResult(requestCode, resultCode, intent) path.
                registry.dispatchResult(requestCode, 0, Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", intentSender))
            }
            3 -> {
                val callback = target as GattServerCallback
                val service = payload as BluetoothGattService
                val status = argument
                val gattCallback = callback.server()
                val bitchatService = gattCallback.pendingService as BleGattDevice
                // A non-success status still resolves the pending job, but with an exception
                // instead of a clean result.
                val error = if (status != BluetoothGatt.GATT_SUCCESS) IllegalStateException("Bitchat service unavailable") else null
                val gattService = bitchatService.gattService as BluetoothGattService
                // Reference identity is required: a callback for any other service object leaves
                // the pending device untouched.
                if (service === gattService) {
                    bitchatService.connected = true
                    (bitchatService.session as CompletionJob).resolve(gattService, error)
                }
            }
            4 -> {
                val controller = target as BleController
                val bluetoothGatt = payload as BluetoothGatt
                val state = argument
                // Callbacks from a BluetoothGatt that is no longer the controller's active one are
                // dropped.
                if (controller.isActiveGatt(bluetoothGatt)) {
                    val listener = controller.statusListener
                    if (listener != null) {
                        val address = bluetoothGatt.device.address
                        val message = BondIntentParser.describeStatus(state)
                        val statusKind = BondIntentParser.classifyStatus(state)
                        // A zero status is reported without a code.
                        val code: Long? = if (state != 0) state.toLong() else null
                        listener.onStatusChanged(
                            address,
                            true,
                            message,
                            statusKind,
                            code,
                            s(23)
                        )
                    }
                }
            }
            5 -> {
                val set = target as CopyOnWriteArraySet<ListenerEntry>
                val i = argument
                val result = payload as ListenerEvent
                // Iterating a CopyOnWriteArraySet walks a snapshot, so entries added or removed
                // during dispatch don't break the loop.
                for (entry in set) {
                    if (!entry.released) {
                        // -1 means no flag is recorded; the entry is still marked pending and
                        // dispatched.
                        if (i != -1) {
                            entry.flags.add(i)
                        }
                        entry.pending = true
                        result.dispatch(entry.listener)
                    }
                }
            }
            else -> {
                val relay = target as ValueRelay
                // Hands both argument and payload to the relay's receiver unchanged.
                relay.receiver.receive(argument, payload)
            }
        }
    }
}
