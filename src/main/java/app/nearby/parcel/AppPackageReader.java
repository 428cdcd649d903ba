package app.nearby.parcel;

/**
 * MultiParcelCreator's name for the UWB device parcel: the same address parcel as DeviceInfo, so
 * what MultiParcelCreator(2) builds is read as a DeviceInfo by ParcelCreator's layouts.
 */
public final class AppPackageReader extends DeviceInfo {
}
