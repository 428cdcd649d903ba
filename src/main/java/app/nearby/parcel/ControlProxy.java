/*
 * Sends advertising requests to a remote binder.
 */
package app.nearby.parcel;

import android.os.IBinder;
import android.os.Parcel;

public final class ControlProxy extends ProxyBase {
    /**
     * Transaction 2005 waits for the reply, so a remote exception is rethrown here.
     */
    public final void sendRequest(StartAdvertisingParcel advertisingRequestParcel) {
        Parcel newParcelWithToken = newParcelWithToken();
        FragmentWriter.writeTyped(newParcelWithToken, advertisingRequestParcel);
        transactAndReadReply(2005, newParcelWithToken);
    }

    public ControlProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
