package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.safeparcel.AbstractParcelable;
import app.work.ParcelWriter;

import com.google.android.gms.common.internal.D_2;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

/**
 * Wire form of a payload transfer update, with five fields numbered 1 to 5 in writing order.
 */
public final class PayloadTransferParcel extends AbstractParcelable {
    public static final Parcelable.Creator<PayloadTransferParcel> CREATOR = new NearbyParcelCreator(14);
    public final String endpointId;
    public final PayloadTransferUpdate update;
    public final int code;
    public final PayloadTransferOptions details;
    public final zzo options;

    public PayloadTransferParcel(String endpointId, PayloadTransferUpdate payloadTransferUpdate, int code, PayloadTransferOptions details, zzo options) {
        this.endpointId = endpointId;
        this.update = payloadTransferUpdate;
        this.code = code;
        this.details = details;
        this.options = options;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof PayloadTransferParcel) {
            PayloadTransferParcel parcel = (PayloadTransferParcel)object;
            // update and details compare by their own equals. hashCode covers the same five
            // fields.
            return D_2.i(this.endpointId, parcel.endpointId) && D_2.i(this.update, parcel.update) && D_2.i(this.code, parcel.code) && D_2.i(this.details, parcel.details) && D_2.i(this.options, parcel.options);
        }
        return false;
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.endpointId, this.update, this.code, this.details, this.options});
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(20293, parcel);
        ParcelWriter.writeString(parcel, 1, this.endpointId);
        ParcelWriter.writeParcelable(parcel, 2, this.update, flags);
        // code is the only raw int, so its 4-byte header is written by hand.
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.code);
        ParcelWriter.writeParcelable(parcel, 4, this.details, flags);
        ParcelWriter.writeParcelable(parcel, 5, this.options, flags);
        // Must follow all field writes and use the offset returned at start.
        ParcelWriter.finishObjectHeader(start, parcel);
    }
}
