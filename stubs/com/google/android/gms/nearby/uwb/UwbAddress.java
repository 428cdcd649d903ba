// Stands in for play-services-nearby (not served): the UWB address of a device.
package com.google.android.gms.nearby.uwb;

public final class UwbAddress {
    private final byte[] address;

    public UwbAddress(byte[] address) {
        this.address = address;
    }

    public byte[] getAddress() {
        return address;
    }
}
