/*
 * Wraps a remote binder and its descriptor, adding nothing beyond the BinderProxy2 constructor.
 */
package app.nearby.parcel;

import android.os.IBinder;

public final class ConnectionLifecycleProxy extends BinderProxy2 implements EndpointDiscoveryInterface {
    public ConnectionLifecycleProxy(IBinder iBinder, String descriptor) {
        super(iBinder, descriptor);
    }
}
