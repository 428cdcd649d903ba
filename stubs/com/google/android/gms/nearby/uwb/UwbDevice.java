// Stands in for play-services-nearby (not served): a UWB peer, known by its address.
package com.google.android.gms.nearby.uwb;

public final class UwbDevice {
    private final UwbAddress address;

    private UwbDevice(UwbAddress address) {
        this.address = address;
    }

    public static UwbDevice createForAddress(byte[] address) {
        return new UwbDevice(new UwbAddress(address));
    }

    public UwbAddress getAddress() {
        return address;
    }
}
