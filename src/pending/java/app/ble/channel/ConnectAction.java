package app.ble.channel;

import android.bluetooth.BluetoothGatt;

/**
 * Reports the connection result for a device address to the callback, queueing the callback
 * while the connection is still pending.
 */
public final class ConnectAction extends internal.FunctionReference implements functions.Block {
    @Override
    public final Object invoke(Object addressArg, Object callbackArg) {
        String address = (String) addressArg;
        functions.Callback callback = (functions.Callback) callbackArg;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(address, "p0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "p1");
        ConnectionJob connectionJob = (ConnectionJob) this.receiver;
        BluetoothGatt gatt = connectionJob.lookup.findGatt(address);
        // No GATT for the address counts as success and completes at once with Unit.
        if (gatt == null) {
            callback.complete(kotlin.Unit.INSTANCE);
            return kotlin.Unit.INSTANCE;
        }
        ConnectionState state = connectionJob.stateFor(gatt);
        // A success result is delivered at once. Otherwise the callback is queued so a later
        // result can complete it.
        synchronized (state) {
            Object callbackResult = state.result;
            if (callbackResult == null || (callbackResult instanceof kotlin.Result.Failure)) {
                state.pendingCallbacks.add(callback);
                // A stored failure is cleared so the queued callback waits for a new attempt. This
                // path returns without calling connectGatt below.
                if (callbackResult != null && (callbackResult instanceof kotlin.Result.Failure)) {
                    state.result = null;
                    if (connectionJob.needsRetry(gatt)) {
                        connectionJob.requestGatt(gatt, 0, false);
                    }
                    return kotlin.Unit.INSTANCE;
                }
            } else {
                callback.complete(callbackResult);
                return kotlin.Unit.INSTANCE;
            }
        }
        // No result yet: start connecting unless a connection is already under way
        if (!connectionJob.connectedGatts.contains(gatt)) {
            // If connectGatt throws, the callback is taken off the queue and completed with the
            // failure.
            try {
                connectionJob.connectGatt(gatt);
            } catch (Throwable e) {
                synchronized (state) {
                    state.pendingCallbacks.remove(callback);
                }
                callback.complete(kotlin.ResultKt.createFailure(e));
            }
        }
        return kotlin.Unit.INSTANCE;
    }

    public ConnectAction(int arity, Object receiver, Class owner, String name, String signature, int flags, int variant) {
        super(arity, receiver, owner, name, signature, flags, variant);
    }
}
