package app.nearby.parcel;

import android.os.IInterface;

/**
 * A connection IConnectionLifecycleListener binder as the creators name it (ConnectionLifecycleCallback2
 * extends it); it declares nothing beyond IInterface.
 */
public interface ConnectionLifecycleListener extends IInterface {
}
