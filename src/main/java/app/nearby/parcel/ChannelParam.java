/*
 * Three ints at ids 1 to 3 (fields k, l, m), as ParcelCreator kind 18 reads them.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class ChannelParam extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ChannelParam> CREATOR = new ParcelCreator(18);
    /** Field id 1. */
    public int k;
    /** Field id 2. */
    public int l;
    /** Field id 3. */
    public int m;

    /**
     * Value equality over all three ints; no null checks on fields are needed since they are
     * primitives.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChannelParam)) {
            return false;
        }
        ChannelParam other = (ChannelParam) obj;
        return this.k == other.k
                && this.l == other.l
                && this.m == other.m;
    }

    @Override
    public final int hashCode() {
        // Boxes the three ints into an array and hashes them in order; for k 1, l 2 and m 3 that
        // is ((31 + 1) * 31 + 2) * 31 + 3 = 30817.
        return Arrays.hashCode(new Object[]{this.k, this.l, this.m});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Every int is written, zero included, so a parcel from this class always holds ids 1, 2
        // and 3 between the header and its length.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.k);
        SafeParcelWriter.writeInt(parcel, 2, this.l);
        SafeParcelWriter.writeInt(parcel, 3, this.m);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
