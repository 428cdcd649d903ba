/*
 * Matches a GATT callback result against queued pending requests and completes the one it belongs
 * to. Each instance acts as a predicate: invoke(it) compares its stored identifiers with the candidate
 * entry, delivers a success or a built error to that entry's result sink, and returns true.
 * Entries that don't match yield false and are left alone. The constructor used fixes the mode,
 * which decides how target, subject and payload are cast.
 */
package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class GattOperation implements Function1 {
	// 0: characteristic read result, 1: subscription state update
	public final int mode;
	public final Object target;
	public final Object subject;
	/**
	 * Holds a byte[] in read mode and a characteristic id string in subscription mode; both are
	 * Serializable.
	 */
	public final Serializable payload;
	public final int status;

	public GattOperation(int status, String target, String subject, String topic) {
		super();
		this.mode = 1;
		this.target = target;
		this.subject = subject;
		this.payload = topic;
		this.status = status;
	}

	@Override
	public final Object invoke(Object it) {
		switch (mode) {
			case 0:
				BluetoothGatt gatt = (BluetoothGatt) target;
				BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) subject;
				byte[] value = (byte[]) payload;
				BeaconController continuation = (BeaconController) it;
				int state = CentralManager.state;
				Intrinsics.checkNotNullParameter(continuation, "it");
				ResultSink c = continuation.result;
				// A read matches only when the device address, characteristic UUID and service
				// UUID all equal the stored strings; UUIDs are compared through toString.
				if ((continuation.address.equals(gatt.getDevice().getAddress())) && (continuation.characteristicUuid.equals(characteristic.getUuid().toString())) && (continuation.serviceUuid.equals(characteristic.getService().getUuid().toString()))) {
					int code = status;
					// Status 0 is the Android GATT success code. Any other value is logged and
					// turned into an error that carries the status as text.
					if (code == 0) {
						Object result = value;
						c.deliver(result);
					} else {
						LogLevel level = BleLog.level;
						BleLog.log("READ_FAILED <- " + gatt.getDevice().getAddress() + " " + characteristic.getUuid() + " status=" + code);
						Object failure = ResultKt.createFailure(BondIntentParser.buildError(BondIntentParser.reasonOf(status), "Failed to read", String.valueOf(status)));
						c.deliver(failure);
					}
					return true;
				} else {
					return false;
				}
			case 1:
			// Any mode other than 0 is handled as a subscription update.
			default:
				String deviceId = (String) target;
				String serviceId = (String) subject;
				String characteristicId = (String) payload;
				PendingOperation operation = (PendingOperation) it;
				int state2 = CentralManager.state;
				Intrinsics.checkNotNullParameter(operation, "it");
				ResultSink c2 = operation.result;
				if ((operation.deviceId.equals(deviceId)) && (operation.serviceId.equals(serviceId)) && (operation.characteristicId.equals(characteristicId))) {
					int code2 = status;
					if (code2 != 0) {
						Object failure2 = ResultKt.createFailure(BondIntentParser.buildError(BondIntentParser.reasonOf(status), "Failed to update subscription state", String.valueOf(status)));
						c2.deliver(failure2);
					} else {
						Object done = Unit.INSTANCE;
						c2.deliver(done);
					}
					return true;
				} else {
					return false;
				}
		}
	}

	public GattOperation(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
		super();
		this.mode = 0;
		this.target = gatt;
		this.subject = characteristic;
		this.status = status;
		this.payload = value;
	}
}
