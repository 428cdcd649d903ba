package app.nearby.parcel;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import app.safeparcel.AbstractParcelable;
import app.work.ParcelWriter;

import com.google.android.gms.common.internal.D_2;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

/**
 * Wire form of a found endpoint, with seven fields numbered 1 to 7 in writing order.
 */
public final class EndpointFoundParcel extends AbstractParcelable {
    public static final Parcelable.Creator<EndpointFoundParcel> CREATOR = new NearbyParcelCreator(11);
    public final String endpointId;
    public final String name;
    public final String serviceId;
    public final BluetoothDevice device;
    public final byte[] serializeInfo;
    public final int flags;
    public final zzo options;

    public EndpointFoundParcel(String endpointId, String name, String serviceId, BluetoothDevice bluetoothDevice, byte[] serializeInfo, int flags, zzo options) {
        this.endpointId = endpointId;
        this.name = name;
        this.serviceId = serviceId;
        this.device = bluetoothDevice;
        this.serializeInfo = serializeInfo;
        this.flags = flags;
        this.options = options;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof EndpointFoundParcel) {
            EndpointFoundParcel parcel = (EndpointFoundParcel)object;
            // serializeInfo is compared by content with Arrays.equals, since == on arrays checks
            // identity. Two copies of the same bytes count as equal.
            return D_2.i(this.endpointId, parcel.endpointId) && D_2.i(this.name, parcel.name) && D_2.i(this.serviceId, parcel.serviceId) && D_2.i(this.device, parcel.device) && Arrays.equals(this.serializeInfo, parcel.serializeInfo) && D_2.i(this.flags, parcel.flags) && D_2.i(this.options, parcel.options);
        }
        return false;
    }

    public final int hashCode() {
        // The array's contents are hashed to match equals. Hashing the array object itself would
        // give equal parcels different hashes.
        return Arrays.hashCode(new Object[]{this.endpointId, this.name, this.serviceId, this.device, Arrays.hashCode(this.serializeInfo), this.flags, this.options});
    }

    public final void writeToParcel(Parcel parcel, int writeFlags) {
        int start = ParcelWriter.beginObjectHeader(20293, parcel);
        ParcelWriter.writeString(parcel, 1, this.endpointId);
        ParcelWriter.writeString(parcel, 2, this.name);
        ParcelWriter.writeString(parcel, 3, this.serviceId);
        ParcelWriter.writeParcelable(parcel, 4, this.device, writeFlags);
        ParcelWriter.writeByteArray(parcel, 5, this.serializeInfo);
        // flags is the only plain int here, so its 4-byte header is written by hand.
        ParcelWriter.writeHeader(parcel, 6, 4);
        parcel.writeInt(this.flags);
        ParcelWriter.writeParcelable(parcel, 7, this.options, writeFlags);
        ParcelWriter.finishObjectHeader(start, parcel);
    }
}
