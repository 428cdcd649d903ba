package app.nearby.parcel;

import android.os.IInterface;

/**
 * A uwb IUwbAddressResultListener binder, local stub or remote proxy; it declares nothing beyond
 * IInterface.
 */
public interface AddressListener extends IInterface {
}
