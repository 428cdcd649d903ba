package app.nearby.parcel;

import android.os.IInterface;

/**
 * A result callback binder typed by the caller's descriptor; it declares nothing beyond
 * IInterface.
 */
public interface ResultCallback extends IInterface {
}
