package app.ble.channel;

import android.bluetooth.BluetoothDevice;

/** A bond-state broadcast: the device and its new bond state (Integer.MIN_VALUE when the extra is missing). */
public final class BondStateEvent {
    public final BluetoothDevice device;
    public final int bondState;

    public BondStateEvent(BluetoothDevice device, int bondState) {
        this.device = device;
        this.bondState = bondState;
    }
}
