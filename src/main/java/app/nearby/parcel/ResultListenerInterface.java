/*
 * Marker interface extending IInterface, declaring no methods.
 */
package app.nearby.parcel;

import android.os.IInterface;

public interface ResultListenerInterface extends IInterface {
}
