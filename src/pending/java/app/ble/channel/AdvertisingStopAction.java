/*
 * Stops the advertising set that was registered through the AdvertiserState's callback handler,
 * using the advertiser held by the state's owner worker. Both invoke arguments must be non-null.
 */
package app.ble.channel;

import app.advertising.AdvertiserState;
import app.dispatch.Block;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import app.ble.dispatch.SecureStorageWorker;

import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;

public final class AdvertisingStopAction implements Block {
    public final AdvertiserState advertiserState;

    public AdvertisingStopAction(AdvertiserState advertiserState) {
        this.advertiserState = advertiserState;
    }

    @Override
    public Object invoke(Object setValue, Object operationValue) {
        AdvertisingSet set = (AdvertisingSet)setValue;
        AdvertisingOperation operation = (AdvertisingOperation)operationValue;
        Intrinsics.checkNotNullParameter(set, "<unused var>");
        Intrinsics.checkNotNullParameter(operation, "<unused var>");
        AdvertiserState advertiserState = this.advertiserState;
        // The owner worker must already be set; otherwise an IllegalStateException is thrown with
        // the message Required value was null.
        SecureStorageWorker worker = (SecureStorageWorker)advertiserState.owner;
        if (worker == null) throw new IllegalStateException("Required value was null.");
        // From API 31 on, stopping needs the BLUETOOTH_ADVERTISE runtime permission, so a missing
        // grant is reported as a SecurityException before the advertiser is called.
        if (Build.VERSION.SDK_INT >= 31) {
            Context context = (Context)worker.target;
            int permission = context.checkSelfPermission("android.permission.BLUETOOTH_ADVERTISE");
            if (permission != 0) {
                throw new SecurityException("Bitchat advertising unavailable");
            }
        }

        BluetoothLeAdvertiser advertiser = (BluetoothLeAdvertiser)worker.advertiser;
        AdvertisingSetHandler handler = (AdvertisingSetHandler)advertiserState.callback;
        // The set is stopped by the callback object it was started with.
        advertiser.stopAdvertisingSet(handler);
        return Unit.INSTANCE;
    }
}
