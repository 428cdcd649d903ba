package app.nearby.parcel;

import android.os.IInterface;

/**
 * A uwb IUwbComplexChannelResultListener binder, local stub or remote proxy; it declares nothing
 * beyond IInterface.
 */
public interface ComplexChannelListener extends IInterface {
}
