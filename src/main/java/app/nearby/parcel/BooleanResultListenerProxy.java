package app.nearby.parcel;

import android.os.IBinder;

/**
 * Proxy of a remote IBooleanResultListener; the descriptor comes from the caller.
 */
public final class BooleanResultListenerProxy extends BinderProxy2 implements BinderService {
    public BooleanResultListenerProxy(IBinder iBinder, String descriptor) {
        super(iBinder, descriptor);
    }
}
