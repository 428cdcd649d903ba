package recording;

import android.bluetooth.BluetoothGattServer;

import java.util.concurrent.Executor;

import filters.UuidFilter;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A session on the peripheral manager's GATT service (GattLookup kind 1): the server and executor
 * it runs on, the check that tells whether what it was built on is still live, the generation it
 * belongs to, the device lookup by address and the characteristic filter.
 */
public final class RecordingSession {
    public final BluetoothGattServer server;
    public final Executor executor;
    public final Function0 liveCheck;
    public final long connectionId;
    public final Function1 deviceLookup;
    public final UuidFilter filter;

    public RecordingSession(BluetoothGattServer server, Executor executor, Function0 liveCheck, long connectionId, Function1 deviceLookup, UuidFilter filter) {
        this.server = server;
        this.executor = executor;
        this.liveCheck = liveCheck;
        this.connectionId = connectionId;
        this.deviceLookup = deviceLookup;
        this.filter = filter;
    }
}
