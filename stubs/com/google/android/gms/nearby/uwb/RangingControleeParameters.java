// Stands in for play-services-nearby (not served): a controlee added to a ranging session.
package com.google.android.gms.nearby.uwb;

public final class RangingControleeParameters {
    private final UwbAddress address;
    private final int subSessionId;
    private final byte[] subSessionKey;

    public RangingControleeParameters(UwbAddress address, int subSessionId, byte[] subSessionKey) {
        this.address = address;
        this.subSessionId = subSessionId;
        this.subSessionKey = subSessionKey;
    }

    public UwbAddress getAddress() {
        return address;
    }

    public int getSubSessionId() {
        return subSessionId;
    }

    public byte[] getSubSessionKey() {
        return subSessionKey;
    }
}
