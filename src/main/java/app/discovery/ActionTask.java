/*
 * Holds four captured objects as one Kotlin Function1, with kind choosing what invoke does. Kind 0
 * turns peer credentials into a PlaylistRangingSession bound to one PeerSession. Kind 1 passes its
 * objects and the argument to Scheduler.schedule. Any other kind records whether a device's remote
 * services overlap a whitelist, then counts down a latch so a waiting thread can collect the
 * results.
 */
package app.discovery;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.google.android.gms.nearby.uwb.UwbClient;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.ble.channel.AdvertisingOperation;
import app.ble.channel.GattCallbackHandler3;
import app.ble.dispatch.SecureStorageWorker;
import app.channel.ChannelHandler;
import app.scheduling.Scheduler;
import app.sqlite.ValueFactory;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ActionTask implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ActionTask(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    @Override
    public final Object invoke(Object configuration) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                // The casts assume the constructor got objects in the order kind 0 expects; a
                // mismatch fails here with ClassCastException, not when the task is built.
                SecureStorageWorker worker = (SecureStorageWorker) this.first;
                UwbMethodHandler handler = (UwbMethodHandler) this.second;
                PeerSession request = (PeerSession) this.third;
                PeerRecord session = (PeerRecord) this.fourth;
                PeerCredentials credentials = (PeerCredentials) configuration;
                Intrinsics.checkNotNullParameter(credentials, "configuration");
                DispatchExecutor executor = handler.retryRunner;
                Object value = worker.tertiary;
                // The UWB client is read from the worker's tertiary slot; until it is set, no
                // session can be built, so the call throws instead of passing null on.
                if (value == null) throw new IllegalStateException("Required value was null.");
                // Both RequestTask instances share handler and request: kind 0 asks whether that
                // session is still active, and kind 1 ends it.
                return new PlaylistRangingSession((UwbRangingSession) new UwbRangingSession((UwbClient) value, credentials, executor), handler.retryRunner, new ValueFactory(13), new RequestTask(handler, request, 0), new ChannelHandler(session, handler, request, 3), new RequestTask(handler, request, 1));
            case 1:
                Scheduler.schedule((NoNetTaskRunner) this.first, (Scheduler) this.second, (String) this.third, (Handler) this.fourth, (AdvertisingOperation) configuration);
                return unit;
            default:
                Map results = (LinkedHashMap) this.first;
                BluetoothDevice device = (BluetoothDevice) this.second;
                CountDownLatch latch = (CountDownLatch) this.third;
                List whitelist = (List) this.fourth;
                List remoteServices = (List) configuration;
                int i = GattCallbackHandler3.FLAGS;
                String address = device.getAddress();
                boolean found = false;
                // A null or empty service list leaves found false; otherwise the scan stops at the
                // first entry the whitelist contains, e.g. services [a, b] with whitelist [b] sets
                // found on b.
                if (remoteServices != null && !remoteServices.isEmpty()) {
                    Iterator it = remoteServices.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            if (whitelist.contains((String) it.next())) {
                                found = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                // A repeated address overwrites the earlier result; the put comes before
                // countDown, so a thread released by the latch sees this entry.
                results.put(address, found);
                latch.countDown();
                return unit;
        }
    }
}
