package app.nearby.parcel;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Proxy of a remote IDiscoveryCallback; the descriptor comes from the caller.
 */
public final class DiscoveryCallbackProxy extends BinderProxy2 implements IInterface {
    public DiscoveryCallbackProxy(IBinder iBinder, String descriptor) {
        super(iBinder, descriptor);
    }
}
