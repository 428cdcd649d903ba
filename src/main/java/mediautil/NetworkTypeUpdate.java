package mediautil;

import androidx.media3.common.util.NetworkTypeObserver;

import java.lang.ref.Reference;

/**
 * A network type change for the bandwidth meter held by a weak reference; DispatchTask
 * (app.playback.dispatch) kind 22 applies it. Nothing in the tree constructs that kind: this is
 * its payload type only.
 */
public final class NetworkTypeUpdate {
    public final Reference meterRef;
    public final NetworkTypeObserver networkTypeSource;

    public NetworkTypeUpdate(Reference meterRef, NetworkTypeObserver networkTypeSource) {
        this.meterRef = meterRef;
        this.networkTypeSource = networkTypeSource;
    }
}
