/*
 * Exposes a BinderProxy2, built from an IBinder and a String, as a ConnectionLifecycleInterface.
 */
package app.nearby.parcel;

import android.os.IBinder;

public final class RemoteServiceProxy extends BinderProxy2 implements ConnectionLifecycleInterface {
    public RemoteServiceProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
