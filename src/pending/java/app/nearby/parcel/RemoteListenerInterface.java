package app.nearby.parcel;

import android.os.IInterface;

/**
 * A remote result listener typed by the caller's descriptor; it declares nothing beyond
 * IInterface.
 */
public interface RemoteListenerInterface extends IInterface {
}
