/*
 * Adapts UWB ranging session callbacks to a UwbRangingSession. When ranging initializes, it either
 * confirms the pending task's peer or closes that task. Results and suspensions are handed to
 * dispatchIfPeer, which receives the device so it can filter by it.
 */
package app.discovery;

import com.google.android.gms.nearby.uwb.RangingPosition;
import com.google.android.gms.nearby.uwb.RangingSessionCallback;
import com.google.android.gms.nearby.uwb.UwbDevice;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import semaphore.Callback;

public final class RangingCallbackAdapter implements RangingSessionCallback {
    public final UwbRangingSession owner;

    public RangingCallbackAdapter(UwbRangingSession uwbRangingSession) {
        this.owner = uwbRangingSession;
    }

    @Override
    public final void onRangingInitialized(UwbDevice uwbDevice) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uwbDevice, "device");
        UwbRangingSession uwbRangingSession = this.owner;
        ChunkCloser chunkCloser = uwbRangingSession.currentTask;
        // With no pending task, the initialization event is ignored.
        if (chunkCloser == null) {
            return;
        }
        try {
            // The reporting device's address must match peerAddress byte for byte; any other
            // device closes the pending task.
            if (!Arrays.equals(uwbDevice.getAddress().getAddress(), uwbRangingSession.peerAddress)) {
                chunkCloser.closeAll();
            } else {
                PlaylistRangingSession playlistRangingSession = chunkCloser.owner;
                // trackGroup is set only while playlist is still false, so it stays unset once
                // playlist has been set.
                if (!((AtomicBoolean) playlistRangingSession.playlist).get()) {
                    ((AtomicBoolean) playlistRangingSession.trackGroup).set(true);
                }
            }
        } catch (Exception unused) {
            // Any failure here, for example a null address, closes the pending task instead of
            // letting it wait.
            chunkCloser.closeAll();
        }
    }

    @Override
    public final void onRangingResult(UwbDevice uwbDevice, RangingPosition rangingPosition) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uwbDevice, "device");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rangingPosition, "position");
        // The ranging position is wrapped in Callback(3, ...) for delivery.
        UwbRangingSession.dispatchIfPeer(this.owner, uwbDevice, new Callback(3, rangingPosition));
    }

    @Override
    public final void onRangingSuspended(UwbDevice uwbDevice, int reason) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uwbDevice, "device");
        // The suspension reason is not passed on; the same HexFormatter(12) handler is used for
        // every reason.
        UwbRangingSession.dispatchIfPeer(this.owner, uwbDevice, new HexFormatter(12));
    }
}
