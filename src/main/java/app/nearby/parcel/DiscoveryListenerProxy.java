/*
 * Binds a DiscoveryListener to a remote binder and descriptor through ProxyBase, adding no calls
 * of its own.
 */
package app.nearby.parcel;

import android.os.IBinder;
import android.os.Parcel;

public final class DiscoveryListenerProxy extends ProxyBase implements DiscoveryListener {
    public DiscoveryListenerProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }

    // The codes are the ones DiscoveryListenerStub reads: 2 found, 3 lost, 5 updated.
    @Override
    public final void onEndpointFound(EndpointFoundParcel endpointFoundParcel) {
        Parcel parcel = newParcelWithToken();
        FragmentWriter.writeTyped(parcel, endpointFoundParcel);
        transactOneWay(2, parcel);
    }

    @Override
    public final void onEndpointLost(EndpointLostParcel endpointLostParcel) {
        Parcel parcel = newParcelWithToken();
        FragmentWriter.writeTyped(parcel, endpointLostParcel);
        transactOneWay(3, parcel);
    }

    @Override
    public final void onEndpointUpdated(EndpointInfoParcel endpointInfoParcel) {
        Parcel parcel = newParcelWithToken();
        FragmentWriter.writeTyped(parcel, endpointInfoParcel);
        transactOneWay(5, parcel);
    }
}
