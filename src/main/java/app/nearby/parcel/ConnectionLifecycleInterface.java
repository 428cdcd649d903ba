/*
 * Empty marker type extending IInterface, with no methods of its own.
 */
package app.nearby.parcel;

import android.os.IInterface;

public interface ConnectionLifecycleInterface extends IInterface {
}
