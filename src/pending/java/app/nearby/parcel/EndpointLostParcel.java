package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.safeparcel.AbstractParcelable;
import app.work.ParcelWriter;

import com.google.android.gms.common.internal.D_2;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

/**
 * Wire form of a lost endpoint: id, int code and options, as fields 1 to 3.
 */
public final class EndpointLostParcel extends AbstractParcelable {
    public static final Parcelable.Creator<EndpointLostParcel> CREATOR = new NearbyParcelCreator(12);
    public final String endpointId;
    public final int code;
    public final zzo options;

    public EndpointLostParcel(String endpointId, int code, zzo options) {
        this.endpointId = endpointId;
        this.code = code;
        this.options = options;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof EndpointLostParcel) {
            EndpointLostParcel parcel = (EndpointLostParcel)object;
            // equals and hashCode use the same three fields, so equal parcels hash alike.
            return D_2.i(this.endpointId, parcel.endpointId) && D_2.i(this.code, parcel.code) && D_2.i(this.options, parcel.options);
        }
        return false;
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.endpointId, this.code, this.options});
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(20293, parcel);
        ParcelWriter.writeString(parcel, 1, this.endpointId);
        // code is a raw int, so its 4-byte field header is written by hand first.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.code);
        ParcelWriter.writeParcelable(parcel, 3, this.options, flags);
        // Closes the object begun at start; all fields must be written before it.
        ParcelWriter.finishObjectHeader(start, parcel);
    }
}
