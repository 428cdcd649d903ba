package ble;

/** One service discovery of a device: the error that ended it, or null while none. */
public final class DiscoveryHolder {
    public Throwable error;
}
