// Stands in for play-services-nearby (not served): the builder of ConnectionInfo (its zz* names are the real ones).
package com.google.android.gms.nearby.connection;

public final class zzk {
    private String endpointName;
    private String serviceId;
    private byte[] endpointInfo;
    private byte[] rawBytes;
    private boolean secure;
    private boolean reliable;
    private int role;

    /** Sets the role (0, 1 or 2). */
    public zzk zza(int role) {
        this.role = role;
        return this;
    }

    public zzk zzb(String serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public zzk zzc(byte[] rawBytes) {
        this.rawBytes = rawBytes;
        return this;
    }

    public zzk zzd(String endpointName) {
        this.endpointName = endpointName;
        return this;
    }

    public zzk zze(boolean reliable) {
        this.reliable = reliable;
        return this;
    }

    public zzk zzf(boolean secure) {
        this.secure = secure;
        return this;
    }

    public zzk zzg(byte[] endpointInfo) {
        this.endpointInfo = endpointInfo;
        return this;
    }

    public ConnectionInfo zzh() {
        return new ConnectionInfo(endpointName, serviceId, endpointInfo, rawBytes, secure, reliable, role);
    }
}
