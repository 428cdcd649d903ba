package app.nearby.parcel;

import android.os.IInterface;

/**
 * A uwb IUwbAvailabilityObserver binder, local stub or remote proxy; it declares nothing beyond
 * IInterface.
 */
public interface HandshakeResult extends IInterface {
}
