package app.nearby.parcel;

import android.os.IInterface;

/**
 * A connection IResultListener binder as the connection request parcels hold it; ResultListener is
 * the same binder under the creators' name. It declares nothing beyond IInterface.
 */
public interface RemoteHandle extends IInterface {
}
