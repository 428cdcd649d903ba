// Stands in for play-services-nearby (not served): the builder of DiscoveredEndpointInfo (zz* names are the real ones).
package com.google.android.gms.nearby.connection;

import android.bluetooth.BluetoothDevice;

public final class zzs {
    private String endpointName;
    private String serviceId;
    private byte[] endpointInfo;
    private BluetoothDevice device;

    public zzs zza(BluetoothDevice device) {
        this.device = device;
        return this;
    }

    public zzs zzb(byte[] endpointInfo) {
        this.endpointInfo = endpointInfo;
        return this;
    }

    public zzs zzc(String serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public zzs zzd(String endpointName) {
        this.endpointName = endpointName;
        return this;
    }

    public DiscoveredEndpointInfo zze() {
        return new DiscoveredEndpointInfo(endpointName, serviceId, endpointInfo, device);
    }
}
