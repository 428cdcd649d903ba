/*
 * Takes a device address and a callback, and ties the callback to the connection state of that
 * address's GATT in BleController. An unknown address is answered at once. Otherwise, under the
 * per-GATT holder's lock, a stored non-failure result is delivered at once. In other cases the
 * callback is queued, and a stored failure is cleared and the operation restarted when
 * shouldConnect allows it.
 */
package ble;

import android.bluetooth.BluetoothGatt;

public final class ConnectGattAction extends p5.h_2 implements o5.p_2 {
    @Override
    public final Object invoke(Object o, Object obj) {
        String address = (String) o;
        o5.l_2 callback = (o5.l_2) obj;
        p5.i_2.e(address, "p0");
        p5.i_2.e(callback, "p1");

        BleController controller = (BleController) this.l;
        BluetoothGatt gatt = controller.gattRegistry.find(address);
        // No GATT is registered for the address, so the callback is completed immediately with
        // a5.h_2 wrapping a5.k_2.a, and nothing is started.
        if (gatt == null) {
            callback.a(new a5.h_2(a5.k_2.a));
            return a5.k_2.a;
        }

        IntHolder holder = controller.holderFor(gatt);
        // Locking the holder makes reading the stored result and queueing the callback one step
        // with respect to other threads using the same holder.
        synchronized (holder) {
            a5.h_2 current = holder.result;
            if (current != null && !(current.k instanceof a5.g_2)) {
                // A successful result is already known: deliver it right away
                callback.a(current);
                return a5.k_2.a;
            } else {
                holder.callbacks.add(callback);
                if (current != null && (current.k instanceof a5.g_2)) {
                    // Drop the failed result and retry
                    holder.result = null;
                    if (controller.shouldConnect(gatt)) {
                        controller.startOperation(gatt, 0, false);
                    }
                    return a5.k_2.a;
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
        return a5.k_2.a;
    }

    public ConnectGattAction(int arity, Object receiver, Class owner, String name, String signature, int flags, int variant) {
        super(arity, receiver, owner, name, signature, flags, variant);
    }
}
