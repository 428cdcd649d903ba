/*
 * Runs one of many small deferred actions, chosen by kind, on its payload and argument objects.
 * Kinds 0 and 9 return a Boolean; every other kind returns Unit.INSTANCE. The cases cover work-record
 * checks, failure delivery to callbacks, and rescheduling arrival alarms for a broadcast. They
 * also cover removing a shared network callback, BLE queue and session upkeep, and BLE completion
 * delivery. The last cases remove a listener from a tracker and cancel work by UUID between
 * database calls.
 */
package app.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import fr.talremex.nonetchat.SystemDiscoveryReceiver;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

public final class DispatchCallable implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final Object payload;
    public final Object argument;

    public DispatchCallable(int kind, Object payload, Object argument) {
        this.kind = kind;
        this.payload = payload;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                adapter.MultiTaskWorker multiTaskWorker = (adapter.MultiTaskWorker) payload;
                adapter.WorkRecord workRecord = (adapter.WorkRecord) argument;
                // The record counts as active only while it is the exact object in the worker's
                // third slot, it targets the same thing, and its RecordingFileHandle reports
                // active.
                boolean active = ((adapter.WorkRecord) multiTaskWorker.third == workRecord)
                        && multiTaskWorker.isSameTarget(workRecord)
                        && ((handles.RecordingFileHandle) workRecord.handle).isActive();
                return active;
            }
            case 1: {
                ((NsdCallback) payload).invoke(null, (Throwable) argument);
                break;
            }
            case 2: {
                ((kotlin.jvm.functions.Function1) payload).invoke((Throwable) argument);
                break;
            }
            case 3: {
                InstallRequest request = (InstallRequest) argument;
                // The request's failure field is passed as it is, including when it is null.
                Object exceptionOrNull = request.failure;
                ((kotlin.jvm.functions.Function1) payload).invoke(exceptionOrNull);
                break;
            }
            case 4: {
                Context context = (Context) payload;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) argument;
                int code = SystemDiscoveryReceiver.DEFAULT_CODE;
                try {
                    new ArrivalAlarmStore(context).rescheduleAll();
                } catch (Exception e) {
                    Log.e("DispatchCallable", "Rescheduling arrival alarms failed", e);
                } finally {
                    // finish always runs, even when rescheduling throws, so the broadcast's
                    // pending result is released; the exception itself is logged.
                    pendingResult.finish();
                }
                break;
            }
            case 5: {
                ConnectivityManager.NetworkCallback callback = (ConnectivityManager.NetworkCallback) payload;
                ConnectivityManager connectivityManager = (ConnectivityManager) argument;
                // WorkManager 2.10 registers one network callback per tracked constraint, so the
                // callback itself is the lock and is unregistered when its tracking ends.
                synchronized (callback) {
                    if (callback != null) {
                        androidx.work.Logger u = androidx.work.Logger.get();
                        u.debug(androidx.work.Logger.tagWithPrefix("WorkConstraintsTracker"), "NetworkRequestConstraintController unregister shared callback");
                        connectivityManager.unregisterNetworkCallback(callback);
                        break;
                    }
                }
                break;
            }
            case 6: {
                ((ble.BleManager) payload).process((ble.BleEvent) argument);
                break;
            }
            case 7: {
                Object obj = payload;
                ble.BleManager manager = (ble.BleManager) argument;
                // payload must be an Iterable of BleOperation, and items are enqueued in iteration
                // order.
                for (Object item : (Iterable) obj) {
                    manager.enqueue((ble.BleOperation) item);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 8: {
                kotlin.jvm.internal.Ref.ObjectRef ref = (kotlin.jvm.internal.Ref.ObjectRef) payload;
                ble.BleManager manager = (ble.BleManager) argument;
                // Under BleManager.LOCK, the global session and the manager's session are each
                // cleared only if they still point to the object in ref.element. A session replaced in
                // the meantime is kept.
                synchronized (ble.BleManager.LOCK) {
                    ble.BleSession activeSession = ble.BleManager.activeSession;
                    Object obj = ref.element;
                    if (activeSession == obj) {
                        ble.BleManager.activeSession = null;
                    }
                    if (manager.session == obj) {
                        manager.session = null;
                        break;
                    }
                }
                break;
            }
            case 9: {
                checks.Condition condition = (checks.Condition) payload;
                holders.WorkerHolder holder = (holders.WorkerHolder) argument;
                boolean match = false;
                // Returns true when the condition holds and either no worker exists or the
                // callable in its third slot returns true; otherwise it returns false.
                if (((Boolean) condition.b()).booleanValue()) {
                    adapter.MultiTaskWorker multiTaskWorker = (adapter.MultiTaskWorker) holder.worker;
                    if (multiTaskWorker != null && !((Boolean) ((kotlin.jvm.functions.Function0) multiTaskWorker.third).invoke()).booleanValue()) {
                        return match;
                    }
                    match = true;
                }
                return match;
            }
            case 10: {
                kotlin.jvm.functions.Function0 function0 = (kotlin.jvm.functions.Function0) payload;
                ble.ConnectionRequest connectionRequest = (ble.ConnectionRequest) argument;
                int version = ble.BleController.version;
                // A null result from function0 means there is nothing to deliver.
                Object res = function0.invoke();
                if (res != null) {
                    try {
                        // An exception thrown by the callback is logged and not rethrown, so the
                        // caller still gets Unit.INSTANCE.
                        kotlin.jvm.functions.Function1 callback = connectionRequest.callback;
                        callback.invoke(res);
                    } catch (Exception e) {
                        ble.BleLog.log("Service discovery completion delivery failed");
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 11: {
                // Cases 11 to 13 share one shape: the GattException goes through createFailure, is
                // delivered as that Result value, and delivery errors are only logged.
                ble.WriteOperation operation = (ble.WriteOperation) payload;
                ble.GattException failure = (ble.GattException) argument;
                int version = ble.BleController.version;
                try {
                    ble.CompletionCallback callback = operation.callback;
                    kotlin.Result.Failure failureValue = (kotlin.Result.Failure) kotlin.ResultKt.createFailure(failure);
                    callback.complete(failureValue);
                } catch (Exception e) {
                    ble.BleLogger logger = ble.BleLog.logger;
                    ble.BleLog.log("Write completion delivery failed: " + e);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 12: {
                ble.ReadDescriptorOperation operation = (ble.ReadDescriptorOperation) payload;
                ble.GattException failure = (ble.GattException) argument;
                int version = ble.BleController.version;
                try {
                    ble.CompletionCallback callback = operation.callback;
                    kotlin.Result.Failure failureValue = (kotlin.Result.Failure) kotlin.ResultKt.createFailure(failure);
                    callback.complete(failureValue);
                } catch (Exception e) {
                    ble.BleLogger logger = ble.BleLog.logger;
                    ble.BleLog.log("Read descriptor completion delivery failed: " + e);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 13: {
                ble.WriteDescriptorOperation operation = (ble.WriteDescriptorOperation) payload;
                ble.GattException failure = (ble.GattException) argument;
                int version = ble.BleController.version;
                try {
                    ble.CompletionCallback callback = operation.callback;
                    kotlin.Result.Failure failureValue = (kotlin.Result.Failure) kotlin.ResultKt.createFailure(failure);
                    callback.complete(failureValue);
                } catch (Exception e) {
                    ble.BleLogger logger = ble.BleLog.logger;
                    ble.BleLog.log("Write descriptor completion delivery failed: " + e);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 14: {
                ble.CompletionCallback callback = (ble.CompletionCallback) payload;
                Serializable serializable = (Serializable) argument;
                int version = ble.BleController.version;
                try {
                    // The value is the Result value itself, unlike the failure cases that first
                    // pass through ResultKt.createFailure.
                    Object res = serializable;
                    callback.complete(res);
                } catch (Exception e) {
                    ble.BleLogger logger = ble.BleLog.logger;
                    ble.BleLog.log("MTU completion delivery failed: " + e);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 15: {
                androidx.work.impl.constraints.trackers.ConstraintTracker controller = (androidx.work.impl.constraints.trackers.ConstraintTracker) payload;
                androidx.work.impl.constraints.ConstraintListener listener = (androidx.work.impl.constraints.ConstraintListener) argument;
                androidx.work.impl.constraints.trackers.ConstraintTracker tracker = controller;
                synchronized (tracker) {
                    // removeListener stops tracking only when this removal empties the set; removing a
                    // listener that is not there changes nothing.
                    if (listener != null) {
                        tracker.removeListener(listener);
                        break;
                    }
                }
                break;
            }
            default: {
                androidx.work.impl.WorkManagerImpl workManager = (androidx.work.impl.WorkManagerImpl) payload;
                UUID uuid = (UUID) argument;
                // WorkManager's own step: in one database transaction the work with this id and
                // the work that depends on it are cancelled, then pending work is rescheduled with
                // the configuration, database and schedulers. Its cancel step is not public, so
                // the whole step goes through CancelWorkRunnable.forId, which runs exactly this on
                // WorkManager's task executor (and records a failure in its Operation instead of
                // throwing it).
                androidx.work.impl.utils.CancelWorkRunnable.forId(uuid, workManager);
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
