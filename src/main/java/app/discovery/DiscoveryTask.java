/*
 * Deferred body for two unrelated jobs; which constructor ran decides the job and is stored in
 * variant. Variant 0 fires an arrival alarm for a broadcast receiver and always finishes its
 * PendingResult. Variant 1 turns a GATT service-discovery callback into ServiceInfo records, each
 * with its characteristics and, for auto-connect requests, their descriptors. The generic payload,
 * extra, code and result fields hold each variant's inputs and are cast back in b().
 */
package app.discovery;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;

import ble.BleController;
import ble.BleErrorCode;
import ble.BondIntentParser;
import ble.CharacteristicInfo;
import ble.ConnectionRequest;
import ble.DescriptorInfo;
import ble.ServiceInfo;
import fr.talremex.nonetchat.ArrivalAlarmReceiver;

import java.util.ArrayList;
import java.util.List;

public final class DiscoveryTask implements kotlin.jvm.functions.Function0 {
    public final int variant;
    public final Object payload;
    public final Object extra;
    public final int code;
    public final Object result;

    public DiscoveryTask(Context context, String label, int code, BroadcastReceiver.PendingResult pendingResult) {
        this.variant = 0;
        this.payload = context;
        this.extra = label;
        this.code = code;
        this.result = pendingResult;
    }

    /**
     * Here result holds the connection request and code holds the GATT status, unlike the alarm
     * constructor, where result is the PendingResult.
     */
    public DiscoveryTask(BleController bleController, BluetoothGatt gatt, ConnectionRequest connectionRequest, int status) {
        this.variant = 1;
        this.payload = bleController;
        this.extra = gatt;
        this.result = connectionRequest;
        this.code = status;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0: {
                Context context = (Context) this.payload;
                String label = (String) this.extra;
                int code = this.code;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.result;
                int marker = ArrivalAlarmReceiver.DEFAULT_CODE;
                // Alarm errors are swallowed, and finish still runs in the finally block, so the
                // receiver's asynchronous broadcast is always released.
                try {
                    new ArrivalAlarmStore(context).fireAlarm(code, label);
                } catch (Exception ignored) {
                } finally {
                    pendingResult.finish();
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                BleController bleController = (BleController) this.payload;
                BluetoothGatt gatt = (BluetoothGatt) this.extra;
                int status = this.code;
                ConnectionRequest connectionRequest = (ConnectionRequest) this.result;
                int marker = BleController.STATE_CODE;
                // If this request is no longer the controller's active one, invoke() returns null
                // without reading any services.
                ConnectionRequest activeRequest = bleController.activeRequest(gatt, connectionRequest);
                Object discoveryResult = null;
                if (activeRequest != null) {
                    Object outcome;
                    try {
                        // The handle is checked before fetching services, after fetching them and
                        // after building the list. A disconnect partway through therefore yields a
                        // disconnected error instead of a partial list.
                        if (!bleController.isCurrent(gatt)) {
                            throw BleController.disconnectedError();
                        }
                        // Any status other than 0 (BluetoothGatt.GATT_SUCCESS) becomes a FAILED
                        // error.
                        if (status != 0) {
                            throw BondIntentParser.newException(BleErrorCode.FAILED, "Failed to discover services", null);
                        }
                        List<BluetoothGattService> services = gatt.getServices();
                        if (!bleController.isCurrent(gatt)) {
                            throw BleController.disconnectedError();
                        }
                        String address = gatt.getDevice().getAddress();
                        ArrayList serviceUuids = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(services, 10));
                        for (BluetoothGattService service : services) {
                            String serviceUuid = service.getUuid().toString();
                            serviceUuids.add(serviceUuid);
                        }
                        // The plain service UUID strings are cached for this device address before
                        // the detailed records are built, so a later failure doesn't undo the
                        // cache.
                        bleController.cacheServices(address, serviceUuids);
                        ArrayList serviceInfos = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(services, 10));
                        outcome = serviceInfos;
                        // Each service keeps its UUID and its characteristic records in the order
                        // the stack returned them.
                        for (BluetoothGattService service : services) {
                            String serviceUuid = service.getUuid().toString();
                            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                            ArrayList characteristicInfos = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(characteristics, 10));
                            for (BluetoothGattCharacteristic characteristic : characteristics) {
                                String characteristicUuid = characteristic.getUuid().toString();
                                ArrayList properties = BondIntentParser.propertiesOf(characteristic);
                                List descriptorInfos;
                                // Descriptors are listed only when the request has autoConnect
                                // set; otherwise each characteristic gets the empty list.
                                if (connectionRequest.autoConnect) {
                                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                    ArrayList descriptorList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(descriptors, 10));
                                    descriptorInfos = descriptorList;
                                    for (BluetoothGattDescriptor descriptor : descriptors) {
                                        String descriptorUuid = descriptor.getUuid().toString();
                                        descriptorList.add(new DescriptorInfo(descriptorUuid));
                                    }
                                } else {
                                    descriptorInfos = kotlin.collections.EmptyList.INSTANCE;
                                }
                                characteristicInfos.add(new CharacteristicInfo(characteristicUuid, properties, descriptorInfos));
                            }
                            serviceInfos.add(new ServiceInfo(serviceUuid, characteristicInfos));
                        }
                        if (!bleController.isCurrent(gatt)) {
                            throw BleController.disconnectedError();
                        }
                    } catch (Throwable th) {
                        // Every throwable from the walk, including the errors thrown above, goes
                        // through ResultKt.createFailure and becomes the outcome, so invoke() reports the
                        // failure inside the Result value (held unboxed: the list or a Result.Failure).
                        outcome = kotlin.ResultKt.createFailure(th);
                    }
                    discoveryResult = outcome;
                }
                return discoveryResult;
            }
        }
    }
}
