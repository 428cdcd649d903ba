/*
 * Runs one of many small deferred actions, chosen by kind, on its payload and argument objects.
 * Kinds 0 and 9 return a Boolean; every other kind returns a5.k_2.a. The cases cover work-record
 * checks, failure delivery to callbacks, and rescheduling arrival alarms for a broadcast. They
 * also cover removing a shared network callback, BLE queue and session upkeep, and BLE completion
 * delivery. The last cases remove a listener from a tracker and cancel work by UUID between
 * database calls.
 */
package app.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;

import fr.talremex.nonetchat.SystemDiscoveryReceiver;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

public final class DispatchCallable implements o5.a_2 {
    public final int kind;
    public final Object payload;
    public final Object argument;

    public DispatchCallable(int kind, Object payload, Object argument) {
        this.kind = kind;
        this.payload = payload;
        this.argument = argument;
    }

    @Override
    public final Object b() {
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
                ((o5.l_2) payload).a((Throwable) argument);
                break;
            }
            case 3: {
                InstallRequest request = (InstallRequest) argument;
                // The request's failure field is passed as it is, including when it is null.
                Object exceptionOrNull = request.failure;
                ((o5.l_2) payload).a(exceptionOrNull);
                break;
            }
            case 4: {
                Context context = (Context) payload;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) argument;
                int code = SystemDiscoveryReceiver.DEFAULT_CODE;
                try {
                    new ArrivalAlarmStore(context).rescheduleAll();
                } catch (Exception e) {
                } finally {
                    // finish always runs, even when rescheduling throws, so the broadcast's
                    // pending result is released; the exception itself is swallowed.
                    pendingResult.finish();
                }
                break;
            }
            case 5: {
                B5.c_2 callback = (B5.c_2) payload;
                ConnectivityManager connectivityManager = (ConnectivityManager) argument;
                // The callback map and the shared static fields are guarded by d2.g_2.b, so the
                // removal and the emptiness test happen under the same lock.
                synchronized (d2.g_2.b) {
                    Map map = d2.g_2.c;
                    map.remove(callback);
                    // Only removing the last callback unregisters the shared network callback and
                    // resets the static fields, so a later registration starts fresh.
                    if (map.isEmpty()) {
                        Z1.u_2 u = Z1.u_2.e();
                        u.a(d2.j.a, "NetworkRequestConstraintController unregister shared callback");
                        connectivityManager.unregisterNetworkCallback(d2.g_2.a);
                        d2.g_2.f = null;
                        d2.g_2.d = null;
                        d2.g_2.e = false;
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
                return a5.k_2.a;
            }
            case 8: {
                p5.q ref = (p5.q) payload;
                ble.BleManager manager = (ble.BleManager) argument;
                // Under BleManager.LOCK, the global session and the manager's session are each
                // cleared only if they still point to the object in ref.k. A session replaced in
                // the meantime is kept.
                synchronized (ble.BleManager.LOCK) {
                    ble.BleSession activeSession = ble.BleManager.activeSession;
                    Object obj = ref.k;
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
                    if (multiTaskWorker != null && !((Boolean) ((o5.a_2) multiTaskWorker.third).b()).booleanValue()) {
                        return match;
                    }
                    match = true;
                }
                return match;
            }
            case 10: {
                o5.a_2 function0 = (o5.a_2) payload;
                ble.ConnectionRequest connectionRequest = (ble.ConnectionRequest) argument;
                int version = ble.BleController.version;
                // A null result from function0 means there is nothing to deliver.
                a5.h_2 res = (a5.h_2) function0.b();
                if (res != null) {
                    try {
                        // An exception thrown by the callback is logged and not rethrown, so the
                        // caller still gets a5.k_2.a.
                        ble.CompletionCallback callback = connectionRequest.callback;
                        callback.complete(res);
                    } catch (Exception e) {
                        ble.BleLog.log("Service discovery completion delivery failed");
                    }
                }
                return a5.k_2.a;
            }
            case 11: {
                // Cases 11 to 13 share one shape: the GattException goes through b_2.j, is wrapped
                // in a5.h_2 and is delivered, and delivery errors are only logged.
                ble.WriteOperation operation = (ble.WriteOperation) payload;
                ble.GattException failure = (ble.GattException) argument;
                int version = ble.BleController.version;
                try {
                    ble.CompletionCallback callback = operation.callback;
                    a5.g_2 failureValue = android.support.v4.media.session.b_2.j(failure);
                    callback.complete(new a5.h_2(failureValue));
                } catch (Exception e) {
                    ble.BleLogger logger = ble.BleLog.logger;
                    ble.BleLog.log("Write completion delivery failed: " + e);
                }
                return a5.k_2.a;
            }
            case 12: {
                ble.ReadDescriptorOperation operation = (ble.ReadDescriptorOperation) payload;
                ble.GattException failure = (ble.GattException) argument;
                int version = ble.BleController.version;
                try {
                    ble.CompletionCallback callback = operation.callback;
                    a5.g_2 failureValue = android.support.v4.media.session.b_2.j(failure);
                    callback.complete(new a5.h_2(failureValue));
                } catch (Exception e) {
                    ble.BleLogger logger = ble.BleLog.logger;
                    ble.BleLog.log("Read descriptor completion delivery failed: " + e);
                }
                return a5.k_2.a;
            }
            case 13: {
                ble.WriteDescriptorOperation operation = (ble.WriteDescriptorOperation) payload;
                ble.GattException failure = (ble.GattException) argument;
                int version = ble.BleController.version;
                try {
                    ble.CompletionCallback callback = operation.callback;
                    a5.g_2 failureValue = android.support.v4.media.session.b_2.j(failure);
                    callback.complete(new a5.h_2(failureValue));
                } catch (Exception e) {
                    ble.BleLogger logger = ble.BleLog.logger;
                    ble.BleLog.log("Write descriptor completion delivery failed: " + e);
                }
                return a5.k_2.a;
            }
            case 14: {
                ble.CompletionCallback callback = (ble.CompletionCallback) payload;
                Serializable serializable = (Serializable) argument;
                int version = ble.BleController.version;
                try {
                    // The value is wrapped in a5.h_2 directly, unlike the failure cases that first
                    // pass through b_2.j.
                    a5.h_2 res = new a5.h_2(serializable);
                    callback.complete(res);
                } catch (Exception e) {
                    ble.BleLogger logger = ble.BleLog.logger;
                    ble.BleLog.log("MTU completion delivery failed: " + e);
                }
                return a5.k_2.a;
            }
            case 15: {
                e2.b_2 controller = (e2.b_2) payload;
                e2.a_2 listener = (e2.a_2) argument;
                f2.e_2 tracker = controller.a;
                synchronized (tracker.c) {
                    // d() runs only when this removal empties the listener set; removing a
                    // listener that is not there changes nothing.
                    if (tracker.d.remove(listener) && tracker.d.isEmpty()) {
                        tracker.d();
                        break;
                    }
                }
                break;
            }
            default: {
                a2.v_2 workManager = (a2.v_2) payload;
                UUID uuid = (UUID) argument;
                y1.s database = workManager.r;
                p5.i_2.d(database, "getWorkDatabase(...)");
                // b() comes before the work and f() always follows in finally. o() is reached only
                // if i2.h_2.a returns normally.
                database.b();
                try {
                    String id = uuid.toString();
                    p5.i_2.d(id, "toString(...)");
                    i2.h_2.a(workManager, id);
                    database.o();
                } finally {
                    database.f();
                }
                // Reached only when the block above did not throw.
                a2.i_2.b(workManager.q, workManager.r, workManager.t);
                break;
            }
        }
        return a5.k_2.a;
    }
}
