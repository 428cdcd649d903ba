/*
 * Holds a context object and a set of callback slots, filled differently by three constructors.
 * The GATT constructor stores the service with its event, write, read and descriptor callbacks,
 * and builds an AdvertisingOperation whose callbacks point back at this holder. The Context
 * constructor installs the default callbacks, and the RecordingKey constructor stores only the
 * key.
 */
package app.discovery;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import callbacks.ActionCallback;
import defaults.DefaultCallbacks;
import app.ble.channel.AdvertisingOperation;
import gatt.ChannelCallback;
import gatt.GattEvents;
import semaphore.Callback;
import app.sqlite.TaskRunner;

public final class GattServiceHolder {
    /**
     * Holds whichever object the chosen constructor received: a BluetoothGattService, a Context or
     * a RecordingKey.
     */
    public final Object context;
    public boolean connected;
    public Object gattCallback;
    public Object writeCallback;
    public Object readCallback;
    public Object notifyCallback;
    public Object service;
    /** The name the BLE checks (CharacteristicReadCheck) read service by. */
    public Object operation;

    /**
     * The arguments are typed here but kept in untyped fields, so readers of these fields must
     * cast them back.
     */
    public GattServiceHolder(BluetoothGattService bluetoothGattService, GattEvents gattEvents, TaskRunner bluetoothGattWriteTask, ChannelCallback gattReadTask, ChannelCallback gattDescriptorWriteTask, DispatchCallable dispatchedAction) {
        this.context = bluetoothGattService;
        this.gattCallback = gattEvents;
        this.writeCallback = bluetoothGattWriteTask;
        this.readCallback = gattReadTask;
        this.notifyCallback = gattDescriptorWriteTask;
        // The callback fields are assigned first, so the three callbacks that wrap this holder can
        // already see them when the operation is built.
        this.service = new AdvertisingOperation(new TaskRunner(16, this), new Callback(9, this), new ActionCallback(3, this), dispatchedAction);
        // After this constructor, service and operation refer to the same object; the other two
        // constructors leave both null.
        this.operation = this.service;
    }

    public GattServiceHolder(Context context) {
        this.context = context;
        this.gattCallback = DefaultCallbacks.DEFAULT;
    }

    public GattServiceHolder(RecordingKey recordingKey) {
        this.context = recordingKey;
    }
}
