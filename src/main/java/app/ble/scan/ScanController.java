/*
 * Starts and stops the BLE plugin's single LE scan, keeping the elapsed-realtime times of recent
 * starts in a queue. startScan drops starts older than the window, stops any current scan or held
 * retry, then either starts the scanner or posts a delayed retry on the plugin's handler. stopScan
 * clears the callback, scanPending and retry before stopping the platform scan.
 */
package app.ble.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.List;

import app.ble.channel.ChannelError;
import app.ble.channel.GattCallbackHandler3;
import app.ble.dispatch.DispatchTask;

/**
 * The BLE plugin's LE scan. Android refuses a sixth scan start within 30 seconds, so such a start
 * is held (scanPending) and retried once the oldest start leaves the window (DispatchTask kind 5).
 */
@SuppressLint("MissingPermission")
public final class ScanController {
    static final long WINDOW_MS = 30_000;
    static final int MAX_STARTS = 5;

    public final GattCallbackHandler3 plugin;
    public boolean scanPending;
    ScanCallback current;
    /** The held start, removed again when the scan stops first. */
    Runnable retry;
    /**
     * Start times within the last window, oldest first; never more than MAX_STARTS.
     */
    final ArrayDeque<Long> starts = new ArrayDeque<>();

    public ScanController(GattCallbackHandler3 plugin) {
        this.plugin = plugin;
    }

    BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = plugin.adapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            throw new ChannelError("bluetoothNotEnabled", "Bluetooth is not enabled", null);
        }
        return scanner;
    }

    public final void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        long now = SystemClock.elapsedRealtime();
        while (!starts.isEmpty() && now - starts.peekFirst() >= WINDOW_MS) {
            starts.pollFirst();
        }
        // A new scan replaces the old one, so its callback and any held retry are dropped first.
        stopScan();
        current = callback;
        if (starts.size() >= MAX_STARTS) {
            scanPending = true;
            retry = new DispatchTask(this, filters, settings, callback, 5);
            // Waits until the oldest start leaves the window: oldest at 4,000 and now 20,000 gives
            // a delay of 30,000 − 16,000 = 14,000 ms.
            plugin.handler.postDelayed(retry, WINDOW_MS - (now - starts.peekFirst()));
            return;
        }
        starts.addLast(now);
        scanner().startScan(filters, settings, callback);
    }

    public final void stopScan() {
        ScanCallback callback = current;
        current = null;
        scanPending = false;
        if (retry != null) {
            plugin.handler.removeCallbacks(retry);
            retry = null;
        }
        if (callback != null) {
            // Unlike scanner(), a missing adapter or scanner is skipped here rather than thrown.
            BluetoothAdapter adapter = plugin.bluetoothManager.getAdapter();
            BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(callback);
            }
        }
    }
}
