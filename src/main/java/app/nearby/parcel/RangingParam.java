/*
 * A peer device (id 1) with an int (id 2), as ParcelCreator kind 17 reads them.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class RangingParam extends AbstractSafeParcelable {
    public static final Parcelable.Creator<RangingParam> CREATOR = new ParcelCreator(17);
    /** Field id 1. */
    public DeviceInfo k;
    /** Field id 2. */
    public int l;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RangingParam)) {
            return false;
        }
        RangingParam other = (RangingParam) obj;
        // Objects.equal is null-safe, so two null devices match and a null never meets a non-null
        // one; otherwise DeviceInfo's own equals decides.
        return Objects.equal(this.k, other.k)
                && this.l == other.l;
    }

    @Override
    public final int hashCode() {
        // A null device contributes 0 to the combined hash, and the int is boxed beside it.
        return Arrays.hashCode(new Object[]{this.k, this.l});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // The nested device writes itself inside this object's header and receives the same flags
        // i; with false a null device is omitted.
        SafeParcelWriter.writeParcelable(parcel, 1, this.k, i, false);
        SafeParcelWriter.writeInt(parcel, 2, this.l);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
