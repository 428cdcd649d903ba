// Stands in for play-services-nearby (not served): the bandwidth of a connection, as a bandwidth event reports it.
package com.google.android.gms.nearby.connection;

/** Built by zze; the callers read none of its values back. */
public final class BandwidthInfo {
    final int quality;
    final int type;

    BandwidthInfo(int quality, int type) {
        this.quality = quality;
        this.type = type;
    }
}
