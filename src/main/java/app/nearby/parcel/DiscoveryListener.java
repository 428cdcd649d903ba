/*
 * Declares three binder callbacks (status, result and error), each receiving its own endpoint
 * parcel.
 */
package app.nearby.parcel;

import android.os.IInterface;

public interface DiscoveryListener extends IInterface {
    void onEndpointFound(EndpointFoundParcel endpointFoundParcel);

    void onEndpointLost(EndpointLostParcel endpointLostParcel);

    void onEndpointUpdated(EndpointInfoParcel endpointInfoParcel);
}
