/*
 * A BinderProxy2 built from an IBinder and a String, adding nothing.
 */
package app.nearby.parcel;

import android.os.IBinder;

public final class ServiceClient extends BinderProxy2 {
    public ServiceClient(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
