/*
 * Receives advertising-set start and stop callbacks from Android and forwards them to the
 * AdvertisingOperation held in the shared AdvertiserState.
 */
package app.ble.channel;

import app.advertising.AdvertiserState;
import kotlin.jvm.internal.Intrinsics;

import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;

public final class AdvertisingSetHandler extends AdvertisingSetCallback {
    public final AdvertiserState state;

    public AdvertisingSetHandler(AdvertiserState state) {
        super();
        this.state = state;
    }

    @Override
    public void onAdvertisingSetStarted(AdvertisingSet set, int txPower, int status) {
        AdvertiserState state = this.state;
        Throwable throwable = null;
        // Any non-zero status is treated as a failure and reported as an
        // UnsupportedOperationException; status zero passes the set with a null error.
        if (status != 0) {
            throwable = new UnsupportedOperationException("Bitchat advertising unavailable");
        }

        AdvertisingOperation operation = (AdvertisingOperation)state.operation;
        operation.onStarted(set, throwable);
    }

    @Override
    public void onAdvertisingSetStopped(AdvertisingSet set) {
        Intrinsics.checkNotNullParameter(set, "set");
        AdvertisingOperation operation = (AdvertisingOperation)this.state.operation;
        // A stop is acted on only when the operation is not disposed, is active and owns this
        // exact set, so stops for other or earlier sets are ignored.
        if (!operation.disposed) {
            if (operation.active && set == operation.advertisingSet) {
                operation.stopped = true;
                operation.finish();
            }
        }
    }
}
