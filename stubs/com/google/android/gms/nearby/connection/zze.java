// Stands in for play-services-nearby (not served): the builder of BandwidthInfo (its zz* names are the real ones).
package com.google.android.gms.nearby.connection;

public final class zze {
    private int quality;
    private int type;

    public zze zza(int type) {
        this.type = type;
        return this;
    }

    public zze zzb(int quality) {
        this.quality = quality;
        return this;
    }

    public BandwidthInfo zzc() {
        return new BandwidthInfo(quality, type);
    }
}
