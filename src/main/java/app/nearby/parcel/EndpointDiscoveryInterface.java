/*
 * Marker interface over IInterface that declares no methods itself.
 */
package app.nearby.parcel;

import android.os.IInterface;

public interface EndpointDiscoveryInterface extends IInterface {
}
