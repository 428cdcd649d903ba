package app.nearby.parcel;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Final BinderProxy2 subclass, also an IInterface, that passes its binder and descriptor string to
 * the superclass.
 */
public final class ObserverProxy extends BinderProxy2 implements IInterface {

    public ObserverProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
