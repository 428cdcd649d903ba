/*
 * Mutable per-device state kept for a CallbackDispatcher parent: connection and discovery flags, a
 * length limit, the last error, and a list of pending callbacks.
 */
package app.ble.channel;

import kotlin.jvm.internal.Intrinsics;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public final class DeviceState {
    public final String deviceId;
    public final CallbackDispatcher parent;
    public final BluetoothDevice device;
    public boolean isConnecting;
    public boolean isDisconnecting;
    public boolean isServicesDiscovered;
    public int maxLength;
    public Throwable error;
    public final ArrayList pending;

    public DeviceState(String deviceId, CallbackDispatcher parent, BluetoothDevice device) {
        // Only parent is checked for null; deviceId and device may be null.
        Intrinsics.checkNotNullParameter(parent, "parent");
        this.deviceId = deviceId;
        this.parent = parent;
        this.device = device;
        this.pending = new ArrayList<app.dispatch.Callback>();
    }
}
