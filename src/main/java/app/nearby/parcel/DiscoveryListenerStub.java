/*
 * Receives endpoint discovery calls over binder, keeps the ids of currently found endpoints, and
 * forwards each event to the held listener through a CallbackDispatcher. handleTransact decodes
 * the parcel for codes 2, 3 and 5 and passes it to onEndpointFound, onEndpointLost or
 * onEndpointUpdated. Those methods are synchronized, so each set change happens together with its
 * dispatch. Code 4 is consumed and acknowledged with no callback.
 */
package app.nearby.parcel;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import androidx.collection.ArraySet;

import com.google.android.gms.common.api.internal.ListenerHolder;

public final class DiscoveryListenerStub extends BinderStub implements DiscoveryListener {
    public final ListenerHolder callback;
    /**
     * Ids added on found and removed on lost; Bluetooth results without a usable id are left out.
     */
    public final ArraySet endpoints=new ArraySet(0);

    public DiscoveryListenerStub(ListenerHolder callback) {
        super("com.google.android.gms.nearby.internal.connection.IDiscoveryListener");
        this.callback = callback;
    }

    @Override
    public final boolean handleTransact(int code, Parcel parcel, Parcel reply, int flags) {
        switch (code) {
            case 2: {
                EndpointFoundParcel endpointFoundParcel=(EndpointFoundParcel) ParcelReader.readTyped(parcel, EndpointFoundParcel.CREATOR);
                ParcelReader.checkFullyRead(parcel);
                this.onEndpointFound(endpointFoundParcel);
                // Each handled code returns true; any code other than 2 to 5 falls through to
                // false.
                return true;
            }
            case 4: {
                // Read off the parcel without notifying the listener
                PayloadIdParcel payloadIdParcel=(PayloadIdParcel) ParcelReader.readTyped(parcel, PayloadIdParcel.CREATOR);
                ParcelReader.checkFullyRead(parcel);
                return true;
            }
            case 3: {
                EndpointLostParcel endpointLostParcel = (EndpointLostParcel) ParcelReader.readTyped(parcel,EndpointLostParcel.CREATOR);
                ParcelReader.checkFullyRead(parcel);
                this.onEndpointLost(endpointLostParcel);
                return true;
            }
            case 5: {
                EndpointInfoParcel endpointInfoParcel =(EndpointInfoParcel) ParcelReader.readTyped(parcel,EndpointInfoParcel.CREATOR);
                ParcelReader.checkFullyRead(parcel);
                this.onEndpointUpdated(endpointInfoParcel);
                return true;
            }
        }
        return false;
    }

    @Override
    public final synchronized void onEndpointFound(EndpointFoundParcel endpointFoundParcel){
        BluetoothDevice bluetoothDevice = endpointFoundParcel.device;
        // Bluetooth devices without a usable endpoint id are not tracked
        boolean unrecognizedDevice = bluetoothDevice != null && (endpointFoundParcel.endpointId == null || "__UNRECOGNIZED_BLUETOOTH_DEVICE__".equals(endpointFoundParcel.endpointId));

        if (!unrecognizedDevice) {
            this.endpoints.add(endpointFoundParcel.endpointId);
        }

        // The listener is notified in every case, whether or not the id was recorded.
        CallbackDispatcher newendpointFoundCallback = new CallbackDispatcher(endpointFoundParcel, 4);
        this.callback.notifyListener(newendpointFoundCallback);
    }

    @Override
    public final synchronized void onEndpointLost(EndpointLostParcel endpointLostParcel){
        // Removing an id that was never added leaves the set unchanged, and the listener is still
        // notified.
        this.endpoints.remove(endpointLostParcel.endpointId);
        CallbackDispatcher newCallback = new CallbackDispatcher(endpointLostParcel, 5);
        this.callback.notifyListener(newCallback);
    }

    @Override
    public final synchronized void onEndpointUpdated(EndpointInfoParcel endpointInfoParcel){
        // Updates leave the set alone; only the dispatch runs.
        CallbackDispatcher newCallback = new CallbackDispatcher(endpointInfoParcel, 3);
        this.callback.notifyListener(newCallback);
    }
}
