/*
 * BinderProxy2 wrapper that always uses the fixed connection-event-listener interface descriptor,
 * so callers pass only the binder.
 */
package app.nearby.parcel;

import android.os.IBinder;
import android.os.IInterface;

public final class ConnectionEventListenerProxy extends BinderProxy2 implements IInterface {

    public ConnectionEventListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.nearby.internal.connection.IConnectionEventListener");
    }
}
