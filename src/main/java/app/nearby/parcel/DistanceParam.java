/*
 * An int (id 1) and a float (id 2), as ParcelCreator kind 21 reads them.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

/**
 * Carries one int and one float with value equality; both are primitives, so every write emits
 * both ids and nothing is omitted.
 */
public final class DistanceParam extends AbstractSafeParcelable {
    public static final Parcelable.Creator<DistanceParam> CREATOR = new ParcelCreator(21);
    /** Field id 1. */
    public int k;
    /** Field id 2. */
    public float l;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DistanceParam)) {
            return false;
        }
        DistanceParam other = (DistanceParam) obj;
        // Both fields must match exactly; the float uses primitive == with no tolerance.
        return this.k == other.k
                && this.l == other.l;
    }

    @Override
    public final int hashCode() {
        // Both values are boxed into the array, so the hash follows Integer and Float hashing
        // combined by Arrays.hashCode.
        return Arrays.hashCode(new Object[]{this.k, this.l});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.k);
        SafeParcelWriter.writeFloat(parcel, 2, this.l);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
