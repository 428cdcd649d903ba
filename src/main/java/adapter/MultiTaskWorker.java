/*
 * Holds two slots under one name. As the stream pair of a Wi-Fi Aware socket, first is the
 * DataInputStream that the read loop (DispatchTask kind 12) takes length-prefixed frames from, and
 * second the DataOutputStream that writeFrame writes them to: a 4-byte length, then the bytes.
 */
package adapter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MultiTaskWorker {
    public final Object first;
    public final Object second;
    /** In the advertiser role: the check that tells whether the advertising it was built on is still live. */
    public Object third;

    public MultiTaskWorker(InputStream inputStream, OutputStream outputStream) {
        this.first = new DataInputStream(new BufferedInputStream(inputStream));
        this.second = new DataOutputStream(new BufferedOutputStream(outputStream));
    }

    /** The advertiser role (ble.GattLookup kind 0): first the advertiser, second the executor, third the live check. */
    public MultiTaskWorker(android.bluetooth.le.BluetoothLeAdvertiser advertiser, java.util.concurrent.Executor executor, kotlin.jvm.functions.Function0 liveCheck) {
        this.first = advertiser;
        this.second = executor;
        this.third = liveCheck;
    }

    /**
     * In the record-store role (ForegroundServiceStarter kind 0): whether the record this worker
     * holds in first is the given peer record, so a guard built for another record fails.
     */
    public final boolean isRecordValid(app.discovery.PeerRecord record) {
        return this.first instanceof app.discovery.PeerRecord && ((app.discovery.PeerRecord) this.first).matches(record);
    }

    /** DispatchCallable kind 0: whether the given record targets what this worker targets (the record decides). */
    public final boolean isSameTarget(WorkRecord record) {
        return record.isSameTarget(this);
    }

    /** Writes one frame; synchronized so that frames from two writers never interleave. */
    public final void writeFrame(byte[] frame) throws IOException {
        DataOutputStream out = (DataOutputStream) this.second;
        synchronized (out) {
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
        }
    }
}
