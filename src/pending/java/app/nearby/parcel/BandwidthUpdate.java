package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.D_2;
import com.google.android.gms.nearby.connection.zzo;

import app.work.ParcelWriter;
import app.base.AbstractParcelable;

import java.util.Arrays;

/**
 * Immutable parcel of six fields, numbered 1 to 6 on the wire. Any field added must go into
 * equals, hashCode and writeToParcel alike.
 */
public final class BandwidthUpdate extends AbstractParcelable {
    public static final Parcelable.Creator<BandwidthUpdate> CREATOR = new NearbyParcelCreator(6);
    public final String endpointId;
    public final int bandwidthQuality;
    public final int bandwidthType;
    public final int flags;
    public final PayloadTransferOptions extraInfo;
    public final zzo options;

    /**
     * The argument i5 becomes the flags field.
     */
    public BandwidthUpdate(String str, int bandwidthQuality, int bandwidthType, int i5, PayloadTransferOptions extraInfo, zzo options) {
        this.endpointId = str;
        this.bandwidthQuality = bandwidthQuality;
        this.bandwidthType = bandwidthType;
        this.flags = i5;
        this.extraInfo = extraInfo;
        this.options = options;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof BandwidthUpdate) {
            BandwidthUpdate bandwidthUpdate = (BandwidthUpdate) obj;
            if (D_2.i(this.endpointId, bandwidthUpdate.endpointId)) {
                if (D_2.i(Integer.valueOf(this.bandwidthQuality), Integer.valueOf(bandwidthUpdate.bandwidthQuality))) {
                    if (D_2.i(Integer.valueOf(this.bandwidthType), Integer.valueOf(bandwidthUpdate.bandwidthType))) {
                        if (D_2.i(Integer.valueOf(this.flags), Integer.valueOf(bandwidthUpdate.flags))) {
                            if (D_2.i(this.extraInfo, bandwidthUpdate.extraInfo)) {
                                if (D_2.i(options, bandwidthUpdate.options)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the same six fields as equals, so equal objects hash alike.
        return Arrays.hashCode(new Object[]{this.endpointId, Integer.valueOf(this.bandwidthQuality), Integer.valueOf(this.bandwidthType), Integer.valueOf(this.flags), this.extraInfo, this.options});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int e0 = ParcelWriter.beginObject(20293, parcel);
        ParcelWriter.writeString(parcel, 1, this.endpointId);
        int i = this.bandwidthQuality;
        // Size 4 matches the single writeInt that follows. Each int field keeps this
        // header-then-value pair.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(i);
        int i4 = this.bandwidthType;
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(i4);
        int i5 = this.flags;
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(i5);
        // extraInfo and options are written as nested parcelables under ids 5 and 6.
        ParcelWriter.writeParcelable(parcel, 5, this.extraInfo, flags);
        ParcelWriter.writeParcelable(parcel, 6, this.options, flags);
        ParcelWriter.finishObject(e0, parcel);
    }
}
