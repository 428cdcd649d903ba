/*
 * Binds a DiscoveryListener to a remote binder and descriptor through ProxyBase, adding no calls
 * of its own.
 */
package app.nearby.parcel;

import android.os.IBinder;

public final class DiscoveryListenerProxy extends ProxyBase implements DiscoveryListener {
    public DiscoveryListenerProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
