package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.safeparcel.AbstractParcelable;
import app.work.ParcelWriter;

import com.google.android.gms.common.internal.D_2;
import com.google.android.gms.nearby.connection.zzaa;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

/**
 * Wire form of endpoint info. The five field numbers in writeToParcel must match what CREATOR
 * reads back.
 */
public final class EndpointInfoParcel extends AbstractParcelable {
    public static final Parcelable.Creator<EndpointInfoParcel> CREATOR = new NearbyParcelCreator(10);
    public final String endpointId;
    public final int code;
    public final zzaa metadata;
    public final int flags;
    public final zzo options;

    /**
     * The endpointState argument is stored as flags and written as field 4.
     */
    public EndpointInfoParcel(String endpointId, int code, zzaa metadata, int endpointState, zzo options) {
        this.endpointId = endpointId;
        this.code = code;
        this.metadata = metadata;
        this.flags = endpointState;
        this.options = options;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof EndpointInfoParcel) {
            EndpointInfoParcel parcel = (EndpointInfoParcel)object;
            return D_2.i(this.endpointId, parcel.endpointId) && D_2.i(this.code, parcel.code) && D_2.i(this.metadata, parcel.metadata) && D_2.i(this.flags, parcel.flags) && D_2.i(this.options, parcel.options);
        }
        return false;
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.endpointId, this.code, this.metadata, this.flags, this.options});
    }

    /**
     * writeFlags is passed only to the nested parcelables at fields 3 and 5.
     */
    public final void writeToParcel(Parcel parcel, int writeFlags) {
        int start = ParcelWriter.beginObjectHeader(20293, parcel);
        ParcelWriter.writeString(parcel, 1, this.endpointId);
        // Fields 2 and 4 are plain ints, each preceded by a hand-written header giving a 4-byte
        // size.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.code);
        ParcelWriter.writeParcelable(parcel, 3, this.metadata, writeFlags);
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(this.flags);
        ParcelWriter.writeParcelable(parcel, 5, this.options, writeFlags);
        // Must come last, with the offset returned by beginObjectHeader.
        ParcelWriter.finishObjectHeader(start, parcel);
    }
}
