package app.nearby.parcel;

import android.os.IInterface;

/**
 * A fast pair IBooleanCallback binder, local stub or remote proxy; it declares nothing beyond IInterface.
 */
public interface BooleanCallback extends IInterface {
}
