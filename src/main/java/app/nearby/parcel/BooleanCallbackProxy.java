package app.nearby.parcel;

import android.os.IBinder;

/**
 * Proxy bound to the fixed fast pair IBooleanCallback descriptor.
 */
public final class BooleanCallbackProxy extends BinderProxy2 implements BooleanCallback {
    public BooleanCallbackProxy(IBinder binder) {
        super(binder, "com.google.android.gms.nearby.fastpair.internal.IBooleanCallback");
    }
}
