/*
 * Final BinderProxy2 subclass that passes its binder and string straight to the superclass.
 */
package app.nearby.parcel;

import android.os.IBinder;

public final class BinderProxy extends BinderProxy2 {

    public BinderProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
