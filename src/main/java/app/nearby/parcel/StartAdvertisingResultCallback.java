package app.nearby.parcel;

import android.os.IInterface;

/**
 * A connection IStartAdvertisingResultListener binder, local stub or remote proxy; it declares nothing beyond IInterface.
 */
public interface StartAdvertisingResultCallback extends IInterface {
}
