/*
 * Final BinderProxy2 subclass, also an IInterface, that passes its binder and string unchanged to
 * the superclass.
 */
package app.nearby.parcel;

import android.os.IBinder;
import android.os.IInterface;

public final class CallbackProxy extends BinderProxy2 implements IInterface {

    public CallbackProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
