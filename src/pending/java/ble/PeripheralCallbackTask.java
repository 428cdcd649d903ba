/*
 * Carries one GATT server callback event, tagged with the connection generation current when it
 * was queued, to run later on another thread. If that generation is no longer current when run
 * executes, the event is dropped. Kind 0 forwards a connection state change to Flutter. Kind 1
 * advances or finishes the pending notification for a device after a send result. Other kinds
 * forward an MTU change. target holds a BluetoothDevice for kinds 0 and 1 and a device id string
 * otherwise.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.support.v4.media.session.SessionCompat;

import callbacks.ReplyCallback;
import io.flutter.plugin.common.BasicMessageChannel;
import pigeon.ChannelNames;
import replies.ReplyAdapter;
import util.Messages;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class PeripheralCallbackTask implements Runnable {
    public final int kind;
    public final BlePeripheralManager manager;
    public final long connectionId;
    public final int value;
    public final Object target;

    /**
     * Always builds a kind-0 task, with value holding the connection state.
     */
    public PeripheralCallbackTask(int value, long connectionId, BluetoothDevice device, BlePeripheralManager manager) {
        this.kind = 0;
        this.manager = manager;
        this.connectionId = connectionId;
        this.value = value;
        this.target = device;
    }

    /**
     * General form; value is the send status for kind 1 and the MTU for other kinds.
     */
    public PeripheralCallbackTask(BlePeripheralManager manager, long connectionId, Object target, int value, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.connectionId = connectionId;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        final int kind = this.kind;
        Object obj = this.target;
        BlePeripheralManager blePeripheralManager = this.manager;
        final long connectionId = this.connectionId;
        switch (kind) {
            case 0: {
                BluetoothDevice device = (BluetoothDevice) obj;
                final int state = this.value;
                if (blePeripheralManager.registry.isCurrent(connectionId)) {
                    BluetoothDevice registered;
                    synchronized (blePeripheralManager.devicesByAddress) {
                        registered = (BluetoothDevice) blePeripheralManager.devicesByAddress.get(device.getAddress());
                    }
                    // State 2 counts as connected. A connected event is forwarded only for the
                    // device registered under its address. Other events are dropped only when a
                    // different device is registered; with no registration they still go out, e.g.
                    // state 0 with nothing registered sends connected=false.
                    if (state != 2 || registered == device) {
                        if (state != 2 && registered != null && registered != device) {
                            return;
                        }
                        FlutterCallbacks flutterCallbacks = blePeripheralManager.callbacks;
                        String address = device.getAddress();
                        boolean connected = state == 2;
                        ReplyCallback replyCallback = new ReplyCallback(20);
                        String suffix = flutterCallbacks.channelSuffix;
                        // The channel name gets "." plus the suffix only when the suffix is
                        // non-empty; an empty suffix uses the base name.
                        String channel = ChannelNames.channel("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralCallback.onConnectionStateChange", suffix.length() > 0 ? ".".concat(suffix) : "");
                        new BasicMessageChannel(flutterCallbacks.messenger, channel, SessionCompat.codec()).send(Messages.encode(address, Boolean.valueOf(connected)), new ReplyAdapter(replyCallback, channel, 9));
                        return;
                    }
                    return;
                }
                return;
            }
            case 1: {
                BluetoothDevice device = (BluetoothDevice) obj;
                final int status = this.value;
                if (blePeripheralManager.registry.isCurrent(connectionId)) {
                    PendingNotificationQueue pendingNotificationQueue = blePeripheralManager.notificationQueue;
                    // Only status 0 counts as success.
                    boolean succeeded = status == 0;
                    PendingNotification pendingNotification = (PendingNotification) pendingNotificationQueue.pendingByValue.get(device);
                    if (pendingNotification == null) {
                        return;
                    }
                    List list = pendingNotification.devices;
                    // Results are honoured only from the device at the notification's current
                    // position; replies from any other device are ignored.
                    if (Intrinsics.areEqual(list.get(pendingNotification.position), device)) {
                        // A failure, or a later device marked skipped, fails the whole
                        // notification. Otherwise the position advances: with 3 devices and
                        // position 2, success makes it 3, which equals the size and completes with
                        // Unit. A smaller position dispatches to the next device.
                        if (!succeeded || pendingNotification.skipped) {
                            pendingNotificationQueue.complete(pendingNotification, SessionCompat.failure(new IllegalStateException("Notification failed")));
                            return;
                        } else if (++pendingNotification.position == list.size()) {
                            pendingNotificationQueue.complete(pendingNotification, Unit.INSTANCE);
                            return;
                        } else {
                            pendingNotificationQueue.dispatch(pendingNotification);
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            default: {
                String deviceId = (String) obj;
                final int mtu = this.value;
                if (blePeripheralManager.registry.isCurrent(connectionId)) {
                    FlutterCallbacks flutterCallbacks = blePeripheralManager.callbacks;
                    // The MTU is widened to long for the message payload.
                    long mtuValue = mtu;
                    ReplyCallback replyCallback = new ReplyCallback(22);
                    String suffix = flutterCallbacks.channelSuffix;
                    String channel = ChannelNames.channel("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralCallback.onMtuChange", suffix.length() > 0 ? ".".concat(suffix) : "");
                    new BasicMessageChannel(flutterCallbacks.messenger, channel, SessionCompat.codec()).send(Messages.encode(deviceId, Long.valueOf(mtuValue)), new ReplyAdapter(replyCallback, channel, 7));
                    return;
                }
                return;
            }
        }
    }
}
