/*
 * Handles connection events for one device under the generation captured when the task was made.
 * Nothing happens once that generation is no longer current. Kind 0 handles a client dropping out
 * of an in-flight notification; any other kind re-issues a server connect for the device.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.support.v4.media.session.SessionCompat;

import kotlin.collections.CollectionsKt;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionTask implements Runnable {
    public final int kind;
    public final BlePeripheralManager manager;
    public final long connectionId;
    public final BluetoothDevice device;

    public ConnectionTask(int kind, long connectionId, BluetoothDevice device, BlePeripheralManager manager) {
        this.kind = kind;
        this.manager = manager;
        this.connectionId = connectionId;
        this.device = device;
    }

    @Override
    public final void run() {
        BluetoothGattServer server;
        BluetoothDevice registered;
        BlePeripheralManager blePeripheralManager = this.manager;
        final long connectionId = this.connectionId;
        final BluetoothDevice device = this.device;
        boolean replaced = false;
        switch (this.kind) {
            case 0:
                // A disconnecting client fails the notification it is due next, or marks a later one as skipped.
                if (blePeripheralManager.registry.isCurrent(connectionId)) {
                    PendingNotificationQueue notificationQueue = blePeripheralManager.notificationQueue;
                    PendingNotification pendingNotification = (PendingNotification) notificationQueue.pendingByValue.get(device);
                    if (pendingNotification != null) {
                        List list = pendingNotification.devices;
                        // The device is the one currently being sent to, so no send result will
                        // arrive and the whole notification fails at once.
                        if (Intrinsics.areEqual(list.get(pendingNotification.position), device)) {
                            notificationQueue.complete(pendingNotification, SessionCompat.failure(new IllegalStateException("Notification client disconnected")));
                            return;
                        } else {
                            // Only devices after the current position matter. With list [A, B, C],
                            // position 0 and C disconnecting, skipped is set, and the next
                            // successful send result fails the notification. Devices before the
                            // position have already been handled and are ignored.
                            if (CollectionsKt.drop(list, pendingNotification.position + 1).contains(device)) {
                                pendingNotification.skipped = true;
                                return;
                            }
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                // Reconnect only while this device is still the one registered for its address.
                if (blePeripheralManager.registry.isCurrent(connectionId)) {
                    synchronized (blePeripheralManager.devicesByAddress) {
                        registered = (BluetoothDevice) blePeripheralManager.devicesByAddress.get(device.getAddress());
                    }
                    // Identity comparison: no entry, or a different object for the same address,
                    // means this device was replaced and no reconnect is made.
                    if (registered != device) {
                        replaced = true;
                    }
                    if (!replaced && (server = blePeripheralManager.getServer(connectionId)) != null) {
                        // The second argument is autoConnect, so the stack reconnects when the
                        // device becomes available rather than attempting a direct connection.
                        server.connect(device, true);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
