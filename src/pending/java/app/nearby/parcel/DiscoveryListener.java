/*
 * Declares three binder callbacks (status, result and error), each receiving its own endpoint
 * parcel.
 */
package app.nearby.parcel;

import android.os.IInterface;

public interface DiscoveryListener extends IInterface {
    void onStatus(EndpointFoundParcel endpointFoundParcel);

    void onResult(EndpointLostParcel endpointLostParcel);

    void onError(EndpointInfoParcel endpointInfoParcel);
}
