package app.nearby.parcel;

/**
 * An IConnectionLifecycleListener binder, local stub or remote proxy: the ConnectionLifecycleListener
 * that NearbyParcelCreator reads. It declares nothing beyond IInterface.
 */
public interface ConnectionLifecycleCallback2 extends ConnectionLifecycleListener {
}
