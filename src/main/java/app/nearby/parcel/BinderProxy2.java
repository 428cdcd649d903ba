package app.nearby.parcel;

import android.os.IBinder;
import android.os.Parcel;

/**
 * The binder proxy base under the name its subclasses use: ProxyBase with the request parcel and
 * the one-way send under their shorter names.
 */
public abstract class BinderProxy2 extends ProxyBase {

    public BinderProxy2(IBinder iBinder, String str) {
        super(iBinder, str);
    }

    /** A request parcel that already holds the descriptor token. */
    public final Parcel obtainParcel() {
        return newParcelWithToken();
    }

    /** Sends the request one-way, as the service's other calls are sent, and recycles it. */
    public final void send(int code, Parcel parcel) {
        transactOneWay(code, parcel);
    }
}
