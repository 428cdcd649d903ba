/*
 * Carries one scan result with its timestamp, address, list and map. When run, it passes them,
 * together with the plugin and callback, to ListenerRequest.dispatch, so the dispatch can be
 * handed to anything that executes a Runnable.
 */
package ble;

import android.bluetooth.le.ScanResult;

import java.util.List;
import java.util.Map;

public final class ScanResultTask implements Runnable {

    public final BleController plugin;
    public final ScanResult scanResult;
    public final kotlin.jvm.internal.Ref.ObjectRef callback;
    public final long timestamp;
    public final String address;
    /**
     * Stored as Object and cast back to List and Map in run. The constructor accepts only a List
     * and a Map, so those casts cannot fail.
     */
    public final Object uuids;
    public final Object extras;

    public ScanResultTask(BleController plugin, ScanResult result, kotlin.jvm.internal.Ref.ObjectRef callback, long timestamp, String address, List list, Map map) {
        this.plugin = plugin;
        this.scanResult = result;
        this.callback = callback;
        this.timestamp = timestamp;
        this.address = address;
        this.uuids = list;
        this.extras = map;
    }

    @Override
    public final void run() {
        ListenerRequest.dispatch(this.plugin, this.scanResult, this.callback, this.timestamp, this.address, (List) this.uuids, (Map) this.extras);
    }
}
