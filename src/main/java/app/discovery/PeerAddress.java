package app.discovery;

import java.util.Arrays;

/** Holds a copy of a 2- or 8-byte address together with its role and flag. */
public final class PeerAddress {
  public final byte[] addressBytes;
  public final NetworkRole owner;
  public final boolean enabled;

  public PeerAddress(byte[] address, NetworkRole owner, boolean enabled) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(address, "address");
    this.owner = owner;
    this.enabled = enabled;
    // Any other length, including zero, is rejected.
    if (address.length != 2 && address.length != 8) {
      throw new IllegalArgumentException("Failed requirement.");
    }
    // Copied, so later changes to the caller's array do not alter this address.
    byte[] copy = Arrays.copyOf(address, address.length);
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
    addressBytes = copy;
  }
}
