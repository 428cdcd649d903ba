/*
 * Base for binder listener stubs. The constructor registers the object under a descriptor.
 * onTransact screens each incoming call and then hands it to the subclass's handleTransact, which
 * returns true when it recognises the code.
 */
package app.nearby.parcel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {
    public BinderStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    public abstract boolean handleTransact(int code, Parcel parcel, Parcel reply, int flags);

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // Codes above the user range are offered to the Binder defaults first
        if (code > 0xFFFFFF) {
            // System codes that Binder's own onTransact handles end here. Codes it declines fall
            // through to handleTransact without any descriptor check.
            if (super.onTransact(code, parcel, reply, flags)) {
                return true;
            }
        } else {
            // Parcel.enforceInterface reads the caller's descriptor token and throws
            // SecurityException when it differs from the registered one.
            parcel.enforceInterface(this.getInterfaceDescriptor());
        }
        return this.handleTransact(code, parcel, reply, flags);
    }
}
