/*
 * Carries an endpoint's bandwidth report (endpoint id, quality, type, flags and two optional
 * parcelable extras) across a Binder boundary in the SafeParcelable layout. The fields are final
 * and set once by the constructor. equals and hashCode cover the same six fields, so two updates
 * with equal values compare and hash alike. writeToParcel emits each field under a fixed numeric
 * id between one header open and close, and readers rebuild instances through CREATOR.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.nearby.connection.zzo;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.Arrays;

public final class BandwidthUpdate extends AbstractSafeParcelable {
    /**
     * Readers rebuild instances through this static field, since the Parcelable contract looks for
     * a public CREATOR of exactly this name.
     */
    public static final Parcelable.Creator<BandwidthUpdate> CREATOR = new NearbyParcelCreator(6);
    public final String endpointId;
    public final int bandwidthQuality;
    public final int bandwidthType;
    public final int flags;
    public final PayloadTransferOptions extraInfo;
    public final zzo options;

    /**
     * Stores the arguments as given, with no checks: str becomes endpointId and i5 becomes flags,
     * and null strings or extras are accepted.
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
        // Anything that is not a BandwidthUpdate, null included, falls through to false, and every
        // nested check must pass, with the ints compared by boxed value.
        if (obj instanceof BandwidthUpdate) {
            BandwidthUpdate bandwidthUpdate = (BandwidthUpdate) obj;
            if (Objects.equal(this.endpointId, bandwidthUpdate.endpointId)) {
                if (Objects.equal(Integer.valueOf(this.bandwidthQuality), Integer.valueOf(bandwidthUpdate.bandwidthQuality))) {
                    if (Objects.equal(Integer.valueOf(this.bandwidthType), Integer.valueOf(bandwidthUpdate.bandwidthType))) {
                        if (Objects.equal(Integer.valueOf(this.flags), Integer.valueOf(bandwidthUpdate.flags))) {
                            if (Objects.equal(this.extraInfo, bandwidthUpdate.extraInfo)) {
                                if (Objects.equal(options, bandwidthUpdate.options)) {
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
        // Hashes exactly the fields equals compares, so equal updates always share a hash; a null
        // extra contributes 0 inside Arrays.hashCode.
        return Arrays.hashCode(new Object[]{this.endpointId, Integer.valueOf(this.bandwidthQuality), Integer.valueOf(this.bandwidthType), Integer.valueOf(this.flags), this.extraInfo, this.options});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // e0 is the start position of the header, and finishObjectHeader uses it to fill in the
        // total length once every field is written.
        int e0 = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.endpointId, false);
        int i = this.bandwidthQuality;
        // writeInt puts a header declaring 4 bytes, then the value. Each int field goes out
        // this way.
        SafeParcelWriter.writeInt(parcel, 2,
                i);
        int i4 = this.bandwidthType;
        SafeParcelWriter.writeInt(parcel, 3,
                i4);
        int i5 = this.flags;
        SafeParcelWriter.writeInt(parcel, 4,
                i5);
        // With writeNull false, a null extraInfo or options is left out of the parcel instead of
        // being written as null.
        SafeParcelWriter.writeParcelable(parcel, 5, this.extraInfo, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 6, this.options, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, e0);
    }
}
