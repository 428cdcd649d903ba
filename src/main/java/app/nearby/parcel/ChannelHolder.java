package app.nearby.parcel;

import android.os.IBinder;

/**
 * Proxy of a remote IUwbAvailabilityObserver; the descriptor comes from the caller.
 */
public final class ChannelHolder extends BinderProxy2 implements HandshakeResult {
    public ChannelHolder(IBinder iBinder, String descriptor) {
        super(iBinder, descriptor);
    }
}
