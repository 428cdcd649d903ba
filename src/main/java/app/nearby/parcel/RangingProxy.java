/*
 * Binds ResultCallback to a remote binder through ProxyBase, with no added methods.
 */
package app.nearby.parcel;

import android.os.IBinder;

public final class RangingProxy extends ProxyBase implements ResultCallback {
    public RangingProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
