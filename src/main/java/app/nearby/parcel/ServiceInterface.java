/*
 * Adds no methods to IInterface; ServiceProxy is the type implementing it here.
 */
package app.nearby.parcel;

import android.os.IInterface;

public interface ServiceInterface extends IInterface {
}
