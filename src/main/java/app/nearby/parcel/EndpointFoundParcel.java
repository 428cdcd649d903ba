/*
 * Value describing a found endpoint, written as seven SafeParcelable fields. It holds ids, a name,
 * an optional Bluetooth device, raw info bytes, an int and a nested parcelable.
 * DiscoveryListenerStub uses its endpointId and device to decide whether to track the endpoint.
 * equals and hashCode both treat the byte array by content, so two parcels with equal bytes match.
 */
package app.nearby.parcel;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

public final class EndpointFoundParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EndpointFoundParcel> CREATOR = new NearbyParcelCreator(11);
    public final String endpointId;
    public final String name;
    public final String serviceId;
    public final BluetoothDevice device;
    /**
     * serializeInfo and info refer to the same array, both set in the constructor; only
     * serializeInfo is written, compared and hashed.
     */
    public final byte[] serializeInfo;
    /**
     * writeToParcel receives its Parcelable flags as writeFlags, so this field and that argument
     * stay distinct.
     */
    public final int flags;
    public final zzo options;
    /** The endpoint's info bytes under the name the found callback reads. */
    public final byte[] info;

    public EndpointFoundParcel(String endpointId, String name, String serviceId, BluetoothDevice bluetoothDevice, byte[] serializeInfo, int flags, zzo options) {
        this.endpointId = endpointId;
        this.name = name;
        this.serviceId = serviceId;
        this.device = bluetoothDevice;
        this.serializeInfo = serializeInfo;
        this.info = serializeInfo;
        this.flags = flags;
        this.options = options;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof EndpointFoundParcel) {
            EndpointFoundParcel parcel = (EndpointFoundParcel)object;
            // Arrays.equals compares serializeInfo by content, whereas Objects.equal on arrays
            // would compare only the references.
            return Objects.equal(this.endpointId, parcel.endpointId) && Objects.equal(this.name, parcel.name) && Objects.equal(this.serviceId, parcel.serviceId) && Objects.equal(this.device, parcel.device) && Arrays.equals(this.serializeInfo, parcel.serializeInfo) && Objects.equal(this.flags, parcel.flags) && Objects.equal(this.options, parcel.options);
        }
        return false;
    }

    public final int hashCode() {
        // The byte array's content hash goes in as a boxed int, so the hash follows the bytes and
        // matches equals.
        return Arrays.hashCode(new Object[]{this.endpointId, this.name, this.serviceId, this.device, Arrays.hashCode(this.serializeInfo), this.flags, this.options});
    }

    public final void writeToParcel(Parcel parcel, int writeFlags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.endpointId, false);
        SafeParcelWriter.writeString(parcel, 2, this.name, false);
        SafeParcelWriter.writeString(parcel, 3, this.serviceId, false);
        SafeParcelWriter.writeParcelable(parcel, 4, this.device, writeFlags, false);
        // A null byte array is skipped entirely because the last argument is false.
        SafeParcelWriter.writeByteArray(parcel, 5, this.serializeInfo, false);
        // flags is the only plain int here; writeInt puts a 4-byte header before it.
        SafeParcelWriter.writeInt(parcel, 6,
                this.flags);
        // options is written with writeFlags and omitted when null.
        SafeParcelWriter.writeParcelable(parcel, 7, this.options, writeFlags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
