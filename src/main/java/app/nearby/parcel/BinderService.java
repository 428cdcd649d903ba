package app.nearby.parcel;

import android.os.IInterface;

/**
 * A uwb IBooleanResultListener binder, local stub or remote proxy; it declares nothing beyond
 * IInterface.
 */
public interface BinderService extends IInterface {
}
