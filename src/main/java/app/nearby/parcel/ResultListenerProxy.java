package app.nearby.parcel;

import android.os.IBinder;

/**
 * Proxy bound to the fixed connection IResultListener descriptor.
 */
public final class ResultListenerProxy extends BinderProxy2 implements ResultListener {
    public ResultListenerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.nearby.internal.connection.IResultListener");
    }
}
