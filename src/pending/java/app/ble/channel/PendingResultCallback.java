/*
 * Joins several asynchronous results into one. Each call records the first failure and counts
 * pendingCount down, and the call that takes the count from 1 to 0 completes the caller's
 * callback. A failure completes it with that error; otherwise the owner's advertising operation is
 * updated with the enable flag and the callback is passed along.
 */
package app.ble.channel;

import app.discovery.GattServiceHolder;
import app.dispatch.Callback;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import app.runtime.IntBox;
import app.runtime.ObjectBox;

public final class PendingResultCallback implements Callback {
    public final ObjectBox resultHolder;
    public final IntBox pendingCount;
    public final Callback callback;
    public final boolean enable;
    public final CallbackDispatcher owner;

    public PendingResultCallback(ObjectBox resultHolder, IntBox pendingCount, Callback callback, boolean enable, CallbackDispatcher owner) {
        this.resultHolder = resultHolder;
        this.pendingCount = pendingCount;
        this.callback = callback;
        this.enable = enable;
        this.owner = owner;
    }

    @Override
    public Object invoke(Object v) {
        Object r = v;
        Object res = r;
        ObjectBox resultHolder = this.resultHolder;
        // Only the first failure is kept
        if (res instanceof Result.Failure && resultHolder.value == null) {
            resultHolder.value = ((Result.Failure) res).exception;
        }
        IntBox pendingCount = this.pendingCount;
        // Post-decrement: left holds the count before this call, so left == 1 means this was the
        // last outstanding result. Example: with a count of 3, the third call sees 1 and finishes.
        int left = pendingCount.value--;
        if (left == 1) {
            Throwable error = (Throwable)resultHolder.value;
            Callback callback = this.callback;
            if (error != null) {
                Object f = ResultKt.createFailure(error);
                Object result = f;
                callback.invoke(result);
            }
            else if (this.enable) {
                CallbackDispatcher owner = this.owner;
                GattServiceHolder holder = (GattServiceHolder)owner.getOwner().holder;
                AdvertisingOperation operation = (AdvertisingOperation)holder.operation;
                operation.update(true, callback);
            }
            else {
                CallbackDispatcher owner = this.owner;
                GattServiceHolder holder = (GattServiceHolder)owner.getOwner().holder;
                AdvertisingOperation operation = (AdvertisingOperation)holder.operation;
                operation.update(false, callback);
            }
        }
        return Unit.INSTANCE;
    }
}
