/*
 * Takes a device address and a callback, and ties the callback to the connection state of that
 * address's GATT in BleController. An unknown address is answered at once. Otherwise, under the
 * per-GATT holder's lock, a stored non-failure result is delivered at once. In other cases the
 * callback is queued, and a stored failure is cleared and the operation restarted when
 * shouldConnect allows it.
 */
package ble;

import android.bluetooth.BluetoothGatt;

public final class ConnectGattAction extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function2 {
    @Override
    public final Object invoke(Object o, Object obj) {
        String address = (String) o;
        kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(address, "p0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "p1");

        BleController controller = (BleController) this.receiver;
        BluetoothGatt gatt = controller.gattRegistry.find(address);
        // No GATT is registered for the address, so the callback is completed immediately with
        // success (kotlin.Unit), and nothing is started.
        if (gatt == null) {
            callback.invoke(kotlin.Unit.INSTANCE);
            return kotlin.Unit.INSTANCE;
        }

        IntHolder holder = controller.holderFor(gatt);
        // Locking the holder makes reading the stored result and queueing the callback one step
        // with respect to other threads using the same holder.
        synchronized (holder) {
            Object current = holder.result;
            if (current != null && !(current instanceof kotlin.Result.Failure)) {
                // A successful result is already known: deliver it right away
                callback.invoke(current);
                return kotlin.Unit.INSTANCE;
            } else {
                holder.callbacks.add(callback);
                if (current != null && (current instanceof kotlin.Result.Failure)) {
                    // Drop the failed result and retry
                    holder.result = null;
                    if (controller.shouldConnect(gatt)) {
                        controller.startOperation(gatt, 0, false);
                    }
                    return kotlin.Unit.INSTANCE;
                }
            }
        }

        // Reached only when no result was stored yet, with the callback left queued. A GATT that
        // is not in connectedGatts is closed here, and any exception from closeGatt is swallowed.
        if (!controller.connectedGatts.contains(gatt)) {
            try {
                controller.closeGatt(gatt);
            } catch (Throwable th) {
            }
        }
        return kotlin.Unit.INSTANCE;
    }

    public ConnectGattAction(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
