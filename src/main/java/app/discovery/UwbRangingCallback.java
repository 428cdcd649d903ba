/*
 * Receives UWB ranging callbacks for one UwbRangingSession and applies them to its current session
 * state. Initialization marks the state initialized, while results and suspensions are wrapped in
 * actions and passed through dispatchToSession. All three ignore events when no session is set,
 * and clear the session when the event comes from another device or handling throws.
 */
package app.discovery;

import com.google.android.gms.nearby.uwb.RangingPosition;
import com.google.android.gms.nearby.uwb.RangingSessionCallback;
import com.google.android.gms.nearby.uwb.UwbDevice;
import kotlin.jvm.internal.Intrinsics;
import semaphore.Callback;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UwbRangingCallback implements RangingSessionCallback {
    public final UwbRangingSession session;

    public UwbRangingCallback(UwbRangingSession session) {
        this.session = session;
    }

    @Override
    public final void onRangingInitialized(UwbDevice device) {
        Intrinsics.checkNotNullParameter(device, "device");
        UwbRangingSession uwbRangingSession = this.session;
        ChunkCloser extraParams = uwbRangingSession.session;
        if (extraParams != null) {
            try {
                // Events from any device other than the configured peer invalidate the session
                if (!Arrays.equals(device.getAddress().getAddress(), uwbRangingSession.deviceAddress)) {
                    extraParams.clear();
                } else {
                    PlaylistRangingSession sessionState = extraParams.session;
                    // Once the state is finished, a late initialization does not mark it
                    // initialized.
                    if (!((AtomicBoolean) sessionState.playlistTracker).get()) {
                        ((AtomicBoolean) sessionState.trackGroup).set(true);
                    }
                }
            } catch (Exception unused) {
                extraParams.clear();
            }
        }
    }

    @Override
    public final void onRangingResult(UwbDevice device, RangingPosition position) {
        Intrinsics.checkNotNullParameter(device, "device");
        Intrinsics.checkNotNullParameter(position, "position");
        // The position is handed to the action, which runs only if the device matches the
        // configured peer.
        Callback positionAction = new Callback(3, position);
        UwbRangingSession.dispatchToSession(this.session, device, positionAction);
    }

    @Override
    public final void onRangingSuspended(UwbDevice device, int reason) {
        Intrinsics.checkNotNullParameter(device, "device");
        HexFormatter suspendAction = new HexFormatter(12);
        UwbRangingSession.dispatchToSession(this.session, device, suspendAction);
    }
}
