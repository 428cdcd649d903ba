/*
 * Wraps a remote binder and its descriptor, adding nothing beyond the BinderProxy2 constructor.
 */
package app.nearby.parcel;

import android.os.IBinder;

public final class EndpointDiscoveryProxy extends BinderProxy2 implements RemoteListenerInterface {
    public EndpointDiscoveryProxy(IBinder binder, String descriptor) {
        super(binder, descriptor);
    }
}
