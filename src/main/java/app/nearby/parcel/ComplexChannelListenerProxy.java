package app.nearby.parcel;

import android.os.IBinder;

/**
 * Proxy of a remote IUwbComplexChannelResultListener; the descriptor comes from the caller.
 */
public final class ComplexChannelListenerProxy extends BinderProxy2 implements ComplexChannelListener {
    public ComplexChannelListenerProxy(IBinder iBinder, String descriptor) {
        super(iBinder, descriptor);
    }
}
