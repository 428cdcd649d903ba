/*
 * Holds a device address together with a ChannelId type and a random flag. The constructor accepts
 * only 2-byte or 8-byte arrays and keeps its own copy.
 */
package app.discovery;

import java.util.Arrays;

public final class DeviceAddress {
    public final ChannelId addressType;

    public final boolean isRandom;

    public final byte[] address;

    public DeviceAddress(byte[] address, ChannelId addressType, boolean isRandom) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(address, "address");
        this.addressType = addressType;
        this.isRandom = isRandom;
        // Any other length, for example 6 bytes, throws IllegalArgumentException before any
        // address is stored.
        if (address.length != 2 && address.length != 8) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Copied, so later writes to the caller's array don't change this address.
        byte[] copyOf = Arrays.copyOf(address, address.length);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
        this.address = copyOf;
    }
}
