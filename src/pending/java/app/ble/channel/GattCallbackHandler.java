/*
 * Checks a GATT result against an event object and completes that event's callback when both name
 * the same device, service and characteristic. Mode 0 carries a characteristic read and delivers
 * the bytes or a failure. Mode 1 carries a subscription-state update and delivers Unit or a
 * failure. invoke returns true only when the event matched and its callback was called.
 */
package app.ble.channel;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.Serializable;

import kotlin.ResultKt;
import function.Callback;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class GattCallbackHandler implements Callback {
    /**
     * Picks the branch in invoke: the BluetoothGatt constructor sets 0 and the string constructor
     * sets 1.
     */
    public final int mode;
    /**
     * subject, target and payload change type with mode: the gatt, the characteristic and a byte[]
     * in mode 0; the address, service id and characteristic id strings in mode 1.
     */
    public final Object subject;
    public final Object target;
    public final Serializable payload;
    /**
     * 0 is BluetoothGatt.GATT_SUCCESS; any other value becomes a failure result.
     */
    public final int status;

    public GattCallbackHandler(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] value, int status) {
        this.mode = 0;
        this.subject = bluetoothGatt;
        this.target = bluetoothGattCharacteristic;
        this.payload = value;
        this.status = status;
    }

    public GattCallbackHandler(int status, String deviceAddress, String serviceId, String characteristicId) {
        this.mode = 1;
        this.subject = deviceAddress;
        this.target = serviceId;
        this.payload = characteristicId;
        this.status = status;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean matched;
        switch (this.mode) {
            case 0:
                CharacteristicEvent characteristicEvent = (CharacteristicEvent) obj;
                int i = ConnectionJob.ACTION_POLL;
                Intrinsics.checkNotNullParameter(characteristicEvent, "it");
                ResultCallback resultCallback = characteristicEvent.callback;
                BluetoothGatt bluetoothGatt = (BluetoothGatt) this.subject;
                BluetoothGattCharacteristic bluetoothGattCharacteristic = (BluetoothGattCharacteristic) this.target;
                // UUIDs are compared through UUID.toString, which gives lowercase hex with dashes,
                // so the event ids must use that exact case to match.
                if (characteristicEvent.deviceAddress.equals(bluetoothGatt.getDevice().getAddress()) && characteristicEvent.serviceId.equals(bluetoothGattCharacteristic.getService().getUuid().toString()) && characteristicEvent.characteristicId.equals(bluetoothGattCharacteristic.getUuid().toString())) {
                    int readStatus = this.status;
                    byte[] value = (byte[]) this.payload;
                    if (readStatus == 0) {
                        resultCallback.onResult(value);
                    } else {
                        ConnectionResultParcel.logError("READ_FAILED <- " + bluetoothGatt.getDevice().getAddress() + " " + bluetoothGattCharacteristic.getUuid() + " status=" + readStatus);
                        // The failure wraps the mapped error with the raw status as its detail,
                        // e.g. status 8 gives "8"; the callback gets this instead of bytes.
                        resultCallback.onResult(ResultKt.createFailure(ErrorMapper.mapError(ErrorMapper.errorCode(readStatus), "Failed to read", String.valueOf(readStatus))));
                    }
                    matched = true;
                } else {
                    matched = false;
                }
                return Boolean.valueOf(matched);
            // Any mode other than 0 lands here, but the constructors only ever set 1.
            default:
                NotifyEvent notifyEvent = (NotifyEvent) obj;
                int j = ConnectionJob.ACTION_POLL;
                Intrinsics.checkNotNullParameter(notifyEvent, "it");
                ResultCallback notifyCallback = notifyEvent.callback;
                // If any of the three strings differs, false is returned and the callback is not
                // called.
                if (!notifyEvent.deviceAddress.equals((String) this.subject) || !notifyEvent.serviceId.equals((String) this.target) || !notifyEvent.characteristicId.equals((String) this.payload)) {
                    return Boolean.FALSE;
                }
                int updateStatus = this.status;
                if (updateStatus != 0) {
                    notifyCallback.onResult(ResultKt.createFailure(ErrorMapper.mapError(ErrorMapper.errorCode(updateStatus), "Failed to update subscription state", String.valueOf(updateStatus))));
                } else {
                    // A successful update carries no data, so the callback gets Unit.
                    notifyCallback.onResult(Unit.INSTANCE);
                }
                return Boolean.TRUE;
        }
    }
}
