/*
 * BinderProxy2 wrapper that always uses the fixed connection-lifecycle-listener descriptor and
 * also acts as a ConnectionLifecycleCallback2.
 */
package app.nearby.parcel;

import android.os.IBinder;

public final class ConnectionLifecycleListenerProxy extends BinderProxy2 implements ConnectionLifecycleCallback2 {

    public ConnectionLifecycleListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.nearby.internal.connection.IConnectionLifecycleListener");
    }
}
