/*
 * UWB ranging options: thirteen fields at ids 1 to 13 (booleans, ints, int arrays, a
 * float), held in fields k to w in id order, as ParcelCreator kind 19 reads them.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

/**
 * Instances carry no constructor, so every field starts at its Java default (false, 0, 0.0f or
 * null) until a caller assigns it.
 */
public final class RangingOptions extends AbstractSafeParcelable {
    /**
     * The creator kind 19 selects how this type is read back, so the ids and types written below
     * must stay in step with it.
     */
    public static final Parcelable.Creator<RangingOptions> CREATOR = new ParcelCreator(19);
    /** Field id 1. */
    public boolean k;
    /** Field id 2. */
    public boolean l;
    /** Field id 3. */
    public boolean m;
    /** Field id 4. */
    public int n;
    /** Field id 5. */
    public int o;
    /** Field id 6. */
    public int[] p;
    /** Field id 7. */
    public int[] q;
    /** Field id 8. */
    public float r;
    /** Field id 9. */
    public int[] s;
    /** Field id 10. */
    public int[] t;
    /** Field id 11. */
    public int[] u;
    /** Field id 12. */
    public boolean v;
    /** Field id 13. */
    public boolean w;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RangingOptions)) {
            return false;
        }
        RangingOptions other = (RangingOptions) obj;
        // The five int arrays compare element by element with Arrays.equals, so equal contents in
        // different arrays match and null equals only null, while booleans, ints and the float
        // compare with ==.
        return this.k == other.k
                && this.l == other.l
                && this.m == other.m
                && this.n == other.n
                && this.o == other.o
                && Arrays.equals(this.p, other.p)
                && Arrays.equals(this.q, other.q)
                && this.r == other.r
                && Arrays.equals(this.s, other.s)
                && Arrays.equals(this.t, other.t)
                && Arrays.equals(this.u, other.u)
                && this.v == other.v
                && this.w == other.w;
    }

    @Override
    public final int hashCode() {
        // Each int array becomes its content hash before boxing (0 for null), so the hash follows
        // the same content rule as equals.
        return Arrays.hashCode(new Object[]{this.k, this.l, this.m, this.n, this.o, Arrays.hashCode(this.p), Arrays.hashCode(this.q), this.r, Arrays.hashCode(this.s), Arrays.hashCode(this.t), Arrays.hashCode(this.u), this.v, this.w});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The returned position is where finishObjectHeader later writes the object's length, so
        // nothing may be written to the parcel after finishObjectHeader for this object.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 1, this.k);
        SafeParcelWriter.writeBoolean(parcel, 2, this.l);
        SafeParcelWriter.writeBoolean(parcel, 3, this.m);
        SafeParcelWriter.writeInt(parcel, 4, this.n);
        SafeParcelWriter.writeInt(parcel, 5, this.o);
        // Passing false drops a null array from the parcel instead of writing a null marker, which
        // applies equally to ids 7, 9, 10 and 11.
        SafeParcelWriter.writeIntArray(parcel, 6, this.p, false);
        SafeParcelWriter.writeIntArray(parcel, 7, this.q, false);
        SafeParcelWriter.writeFloat(parcel, 8, this.r);
        SafeParcelWriter.writeIntArray(parcel, 9, this.s, false);
        SafeParcelWriter.writeIntArray(parcel, 10, this.t, false);
        SafeParcelWriter.writeIntArray(parcel, 11, this.u, false);
        SafeParcelWriter.writeBoolean(parcel, 12, this.v);
        SafeParcelWriter.writeBoolean(parcel, 13, this.w);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
