/*
 * Kinds 1 and 2 of CallbackTask, which belong to other versions (a UWB ranging session setup and
 * a hand-off to ConnectionRegistrar.register) and wait here until the classes they name
 * (ElementRequest, RawPayload, UwbSessionSetup, AddressListenerProxy, checks.ReadyCheck,
 * tasks.ApplyTask, connection.ConnectionRegistrar) exist: CallbackTask in src/main/java keeps
 * kind 0 (the beacon notice confirmation) and the Bluetooth default kind.
 */
package app.discovery;

import android.os.Handler;

import com.google.android.gms.nearby.uwb.UwbClient;

import adapter.MultiTaskWorker;
import ble.CompletionJob;
import checks.ReadyCheck;
import connection.ConnectionRegistrar;
import tasks.ApplyTask;

final class CallbackTaskOtherKinds {
    final Object result, state, extra, callback;
    final int kind;

    CallbackTaskOtherKinds(CallbackTask task) {
        this.kind = task.kind;
        this.state = task.state;
        this.result = task.result;
        this.callback = task.callback;
        this.extra = task.extra;
    }

    Object invoke(Object argument) {
        switch (kind) {
            case 1 -> {
                var controller = (MultiTaskWorker) state;
                var request = (ElementRequest) result;
                var callback = (AddressListener) this.callback;
                var awaiter = (PeerRecord) extra;
                var config = (RawPayload) argument;
                var client = (UwbClient) controller.third;
                // Kind 1 cannot proceed without the UWB client held in controller.third.
                if (client == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                var worker = new UwbRangingSession(
                        client,
                        config, request.timeout);
                // Unlike the other kinds, kind 1 returns the setup object instead of the unit
                // value.
                return new UwbSessionSetup(worker, request.timeout, new ReadyCheck(14),
                        new AddressListenerProxy(request, callback,
                                0),
                        new ApplyTask(awaiter, request, callback, 3),
                        new AddressListenerProxy(request, callback,
                                1));
            }
            case 2 -> ConnectionRegistrar.register(
                    (app.discovery.CloseTask) state,
                    (ConnectionRegistrar) result,
                    (String) callback,
                    (Handler) extra, (CompletionJob) argument);
            default -> { }
        }
        return kotlin.Unit.INSTANCE;
    }
}
