package app.nearby.parcel;

import android.os.IInterface;

/**
 * An IConnectionLifecycleListener binder, local stub or remote proxy; it declares nothing beyond
 * IInterface.
 */
public interface ConnectionLifecycleCallback2 extends IInterface {
}
