/*
 * Packs four unrelated callbacks into one function object and picks the behavior by kind. Kind 0
 * completes a beacon notice confirmation. Any other kind records whether a scanned Bluetooth
 * device advertises an accepted UUID. Kinds 1 (a UWB ranging session setup) and 2 (a hand-off to
 * ConnectionRegistrar.register) belong to other versions and wait in CallbackTaskOtherKinds.java
 * under src/pending/java. The four constructor arguments sit under generic field names, and each
 * branch casts them to its own types, so callers must pass them in the order that branch expects.
 */
package app.discovery;

import android.bluetooth.BluetoothDevice;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import adapter.DispatchTask;

public final class CallbackTask implements kotlin.jvm.functions.Function1 {
    public final Object result;
    public final Object state;
    public final Object extra;
    public final Object callback;

    public final int kind;

    /**
     * receiver goes to state, receiver2 to result, argument to callback and argument2 to extra.
     * The field names do not describe what each kind stores.
     */
    public CallbackTask(Object receiver, Object receiver2, Object argument, Object argument2, int kind) {
        this.kind = kind;
        this.state = receiver;
        this.result = receiver2;
        this.callback = argument;
        this.extra = argument2;
    }

    @Override
    public Object invoke(Object argument) {
        var unit = kotlin.Unit.INSTANCE;
        switch (kind) {
            case 0 -> {
                var session = (app.discovery.BeaconNoticeController) state;
                final var preview = (app.discovery.PreviewSession) result;
                final var channelResult = (MethodChannel.Result) callback;
                final var state = (java.util.LinkedHashMap<String,Object>) extra;
                // The notice must be confirmed and still active for this session; otherwise the
                // session is marked not open and the call fails with UNAVAILABLE.
                if (((Boolean) argument)
                        && session.isNoticeActive(preview)) {
                    preview.started = true;
                    preview.timeoutTask = new DispatchTask(14, session, preview);
                    // The 10,000 ms timeout task is scheduled first. If the handler refuses it,
                    // the session is retired, and the success reply below is still sent.
                    if (!session.handler.postDelayed(preview.timeoutTask, 10_000L)) {
                        session.retireSession(preview);
                    }
                    channelResult.success(kotlin.collections.MapsKt.plus(state, kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{
                            new kotlin.Pair("version", 1),
                            new kotlin.Pair("prepared", Boolean.TRUE)
                    })));
                } else {
                    preview.open = false;
                    channelResult.error("UNAVAILABLE", "Beacon notice unconfirmed", null);
                }
            }
            default -> {
                final var matches = (java.util.LinkedHashMap) extra;
                var candidate = (BluetoothDevice) state;
                var latch = (CountDownLatch) result;
                var accepted = (List<String>) callback;
                var uuids = (List<String>) argument;
                var sink = ble.BleController.timeoutMs;
                var address = candidate.getAddress();
                // The value is false when the device advertised no UUIDs or none of them is in
                // accepted. Entries are keyed by address, so a repeat sighting overwrites the
                // earlier result.
                matches.put(address, uuids != null && !uuids.isEmpty()
                        && uuids.stream().anyMatch(accepted::contains));
                // Counting down after the put makes the entry visible to any thread that returns
                // from await on this latch.
                latch.countDown();
            }
        }
        return unit;
    }

    public CallbackTask(LinkedHashMap<String, Boolean> linkedHashMap, BluetoothDevice device, CountDownLatch cDL, List<String> matching) {
        // Moves the arguments into the generic slots the default branch reads and selects kind 3.
        this(device, cDL, matching, linkedHashMap, 3);
    }
}
