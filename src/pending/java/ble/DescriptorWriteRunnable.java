/*
 * Forwards a remote client's descriptor write to Dart on the handler thread. When the generation
 * captured as requestId is still current, it sends the address, characteristic UUID, descriptor
 * UUID, offset and value on a BasicMessageChannel. The reply goes to MessageReply together with a
 * DescriptorWriteReply that keeps the device, transactionId, offset and value needed to answer the
 * client.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;

import channel.MessageReply;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import java.io.Serializable;

import lifecycle.GenerationToken;
import strings.StringConcat;

public final class DescriptorWriteRunnable implements Runnable {
    public final PeripheralPlugin server;
    public final long requestId;
    public final BluetoothDevice device;
    public final BluetoothGattDescriptor descriptor;
    public final int offset;
    public final byte[] value;
    public final int transactionId;

    public DescriptorWriteRunnable(PeripheralPlugin peripheralPlugin, long requestId, BluetoothDevice bluetoothDevice, BluetoothGattDescriptor bluetoothGattDescriptor, int offset, byte[] value, int transactionId) {
        this.server = peripheralPlugin;
        this.requestId = requestId;
        this.device = bluetoothDevice;
        this.descriptor = bluetoothGattDescriptor;
        this.offset = offset;
        this.value = value;
        this.transactionId = transactionId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PeripheralPlugin peripheralPlugin = this.server;
        long serverId = this.requestId;
        GenerationToken generation = peripheralPlugin.serverGeneration;
        // A task posted before the server was stopped or replaced exits here without messaging
        // Dart.
        if (!generation.isCurrent(serverId)) {
            return;
        }
        FlutterCallbacks flutterCallbacks = peripheralPlugin.callbacks;
        BluetoothDevice bluetoothDevice = this.device;
        String address = bluetoothDevice.getAddress();
        // getAddress can return null; an empty string is sent in that slot instead so the argument
        // list holds no null there.
        if (address == null) {
            address = "";
        }
        String characteristicUuid = this.descriptor.getCharacteristic().getUuid().toString();
        String descriptorUuid = this.descriptor.getUuid().toString();
        DescriptorWriteReply reply = new DescriptorWriteReply(peripheralPlugin, serverId, bluetoothDevice, this.transactionId, this.offset, this.value);
        String suffix = flutterCallbacks.messageChannelSuffix;
        // The dot and suffix are appended only when a suffix is set, e.g. suffix "2" gives the
        // base name followed by ".2", while an empty suffix leaves the base name unchanged.
        String channelName = StringConcat.concat("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralCallback.onDescriptorWriteRequest",
                suffix.length() > 0 ? ".".concat(suffix) : "");
        BinaryMessenger binaryMessenger = flutterCallbacks.binaryMessenger;
        MessageCodec codec = PeripheralCodecs.getCodec();
        // The offset is sent as a Long, and the value array is passed as received.
        new BasicMessageChannel<>(binaryMessenger, channelName, codec)
                .send(kotlin.collections.CollectionsKt.listOf(new Serializable[]{address, characteristicUuid, descriptorUuid, Long.valueOf(this.offset), this.value}), new MessageReply(8, reply, channelName));
    }
}
