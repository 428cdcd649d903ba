package app.nearby.parcel;

import android.os.IBinder;

/**
 * Proxy of a remote IStartAdvertisingResultListener; the descriptor comes from the caller.
 */
public final class StartAdvertisingResultProxy extends BinderProxy2 implements StartAdvertisingResultCallback {
    public StartAdvertisingResultProxy(IBinder iBinder, String descriptor) {
        super(iBinder, descriptor);
    }
}
