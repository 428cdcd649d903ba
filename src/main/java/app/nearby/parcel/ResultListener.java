package app.nearby.parcel;

/**
 * A connection IResultListener binder (RemoteHandle under the creators' name); it declares nothing
 * beyond IInterface.
 */
public interface ResultListener extends RemoteHandle {
}
