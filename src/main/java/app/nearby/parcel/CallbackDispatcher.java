/*
 * Delivers a received event parcel to a client listener. The constructor fixes the parcel and the
 * event kind, and notifyListener takes the listener object, casts both by kind and calls the
 * matching ConnectionLifecycleCallback, EndpointDiscoveryCallback or PayloadCallback method. Kinds
 * 0 to 2 reach lifecycle callbacks, 3 to 5 discovery callbacks, and every other value a payload
 * callback. The kind must agree with the target's class and the listener's type, or the casts
 * throw ClassCastException.
 */
package app.nearby.parcel;

import android.bluetooth.BluetoothDevice;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.zze;
import com.google.android.gms.nearby.connection.zzk;
import com.google.android.gms.nearby.connection.zzs;

public final class CallbackDispatcher extends ListenerNotifier {
    public final int kind;
    public final AbstractSafeParcelable target;

    /**
     * The parcel comes first and the kind second; nothing checks that they agree until
     * notifyListener casts.
     */
    public CallbackDispatcher(AbstractSafeParcelable parcelable, int i) {
        this.kind = i;
        this.target = parcelable;
    }

    @Override
    public final void notifyListener(Object obj) {
        switch (this.kind) {
            case 0:
                ConnectionInfo connectionInfo = (ConnectionInfo) this.target;
                ConnectionLifecycleCallback connectionLifecycleCallback = (ConnectionLifecycleCallback) obj;
                String str = connectionInfo.endpointId;
                zzk zzkVar = new zzk();
                zzkVar.zzd(connectionInfo.endpointName);
                zzkVar.zzb(connectionInfo.serviceId);
                zzkVar.zzg(connectionInfo.endpointInfo);
                zzkVar.zzf(connectionInfo.isSecure);
                zzkVar.zzc(connectionInfo.rawBytes);
                zzkVar.zze(connectionInfo.isReliable);
                // Copies role through only when it is 0, 1 or 2; any other value, such as 3 or -1,
                // reaches zza as 0.
                int i = connectionInfo.role;
                int i4 = 0;
                if (i != 0) {
                    if (i == 1) {
                        i4 = 1;
                    } else if (i == 2) {
                        i4 = 2;
                    }
                }
                zzkVar.zza(i4);
                // The endpoint id goes as the first argument, and the other copied fields reach
                // the callback only through the zzh result; authToken, medium, mediumInfo and
                // options are not copied.
                connectionLifecycleCallback.onConnectionInitiated(str, zzkVar.zzh());
                return;
            case 1:
                ((ConnectionLifecycleCallback) obj).onDisconnected(((EndpointStatusParcel) this.target).endpointId);
                return;
            case 2:
                BandwidthUpdate bandwidthUpdate = (BandwidthUpdate) this.target;
                ConnectionLifecycleCallback connectionLifecycleCallback2 = (ConnectionLifecycleCallback) obj;
                String str2 = bandwidthUpdate.endpointId;
                zze zzeVar = new zze();
                // Only quality and type are forwarded; the update's flags, extraInfo and options
                // stay behind.
                zzeVar.zzb(bandwidthUpdate.bandwidthQuality);
                zzeVar.zza(bandwidthUpdate.bandwidthType);
                connectionLifecycleCallback2.onBandwidthChanged(str2, zzeVar.zzc());
                return;
            case 3:
                // Only checks the types and the parcel for null; no callback is made.
                EndpointDiscoveryCallback endpointDiscoveryCallback = (EndpointDiscoveryCallback) obj;
                EndpointInfoParcel endpointInfoParcel = (EndpointInfoParcel) this.target;
                endpointInfoParcel.getClass();
                endpointInfoParcel.getClass();
                endpointInfoParcel.getClass();
                return;
            case 4:
                EndpointFoundParcel endpointFoundParcel = (EndpointFoundParcel) this.target;
                EndpointDiscoveryCallback endpointDiscoveryCallback2 = (EndpointDiscoveryCallback) obj;
                BluetoothDevice bluetoothDevice = endpointFoundParcel.device;
                String str3 = endpointFoundParcel.name;
                String str4 = endpointFoundParcel.endpointId;
                // A device without a usable endpoint id is reported under the fixed placeholder id
                // with only its name and device. For example, a set device with endpointId null,
                // or equal to the placeholder, takes this path.
                if (bluetoothDevice != null && (str4 == null || "__UNRECOGNIZED_BLUETOOTH_DEVICE__".equals(str4))) {
                    zzs zzsVar = new zzs();
                    zzsVar.zzd(str3);
                    zzsVar.zza(endpointFoundParcel.device);
                    endpointDiscoveryCallback2.onEndpointFound("__UNRECOGNIZED_BLUETOOTH_DEVICE__", zzsVar.zze());
                    return;
                }
                // Otherwise, even when a device is present, the endpoint is reported by its own id
                // with name, serviceId and info, and the device is not passed on.
                zzs zzsVar2 = new zzs();
                zzsVar2.zzd(str3);
                zzsVar2.zzc(endpointFoundParcel.serviceId);
                zzsVar2.zzb(endpointFoundParcel.info);
                endpointDiscoveryCallback2.onEndpointFound(str4, zzsVar2.zze());
                return;
            case 5:
                ((EndpointDiscoveryCallback) obj).onEndpointLost(((EndpointLostParcel) this.target).endpointId);
                return;
            default:
                // Any kind outside 0 to 5 lands here, so an unexpected kind fails this cast unless
                // target really is a PayloadTransferParcel.
                PayloadTransferParcel payloadTransferParcel = (PayloadTransferParcel) this.target;
                ((PayloadCallback) obj).onPayloadTransferUpdate(payloadTransferParcel.endpointId, payloadTransferParcel.update);
                return;
        }
    }
}
