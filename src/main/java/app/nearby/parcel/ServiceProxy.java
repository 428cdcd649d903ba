/*
 * Passes an IBinder and a String to BinderProxy2 and types the result as ServiceInterface.
 */
package app.nearby.parcel;

import android.os.IBinder;

public final class ServiceProxy extends BinderProxy2 implements ServiceInterface {
    public ServiceProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
