package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.safeparcel.AbstractParcelable;
import app.work.ParcelWriter;

import com.google.android.gms.common.internal.D_2;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

/**
 * Wire form of an endpoint status update. Field numbers 1 to 4 in writeToParcel must stay in step
 * with what CREATOR reads back.
 */
public final class EndpointStatusParcel extends AbstractParcelable {
    public static final Parcelable.Creator<EndpointStatusParcel> CREATOR = new NearbyParcelCreator(9);
    public final String endpointId;
    public final int code;
    public final PayloadTransferOptions info;
    public final zzo options;

    public EndpointStatusParcel(String endpointId, int code, PayloadTransferOptions info, zzo options) {
        this.endpointId = endpointId;
        this.code = code;
        this.info = info;
        this.options = options;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof EndpointStatusParcel) {
            EndpointStatusParcel parcel = (EndpointStatusParcel)object;
            return D_2.i(this.endpointId, parcel.endpointId) && D_2.i(this.code, parcel.code) && D_2.i(this.info, parcel.info) && D_2.i(this.options, parcel.options);
        }
        return false;
    }

    public final int hashCode() {
        // The int code is boxed so it hashes with the other fields. equals compares the same four
        // fields, so equal objects hash alike.
        return Arrays.hashCode(new Object[]{this.endpointId, this.code, this.info, this.options});
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(20293, parcel);
        ParcelWriter.writeString(parcel, 1, this.endpointId);
        // Field 2 has a fixed 4-byte body, so its header is written by hand before the raw int.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.code);
        ParcelWriter.writeParcelable(parcel, 3, this.info, flags);
        ParcelWriter.writeParcelable(parcel, 4, this.options, flags);
        // Every field must be written between beginObjectHeader and this call, which takes the
        // offset it returned.
        ParcelWriter.finishObjectHeader(start, parcel);
    }
}
