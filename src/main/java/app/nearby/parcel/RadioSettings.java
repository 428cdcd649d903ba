/*
 * UWB radio settings: fourteen fields at ids 1 to 14 (ints, longs, two floats, two byte
 * arrays), held in fields k to x in id order, as ParcelCreator kind 10 reads them.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

/**
 * The fields are public and mutable, and equals and hashCode read their values at the time of each
 * call, so changing a field while an instance is a hash key makes later lookups miss it.
 */
public final class RadioSettings extends AbstractSafeParcelable {
    /**
     * Reading goes through the shared creator selected by kind 10, so any id added, removed or
     * retyped in writeToParcel must be matched on that side.
     */
    public static final Parcelable.Creator<RadioSettings> CREATOR = new ParcelCreator(10);
    /** Field id 1. */
    public int k;
    /** Field id 2. */
    public int l;
    /** Field id 3. */
    public int m;
    /** Field id 4. */
    public int n;
    /** Field id 5. */
    public int o;
    /** Field id 6. */
    public long p;
    /** Field id 7. */
    public long q;
    /** Field id 8. */
    public float r;
    /** Field id 9. */
    public float s;
    /** Field id 10. */
    public long t;
    /** Field id 11. */
    public long u;
    /** Field id 12. */
    public int v;
    /** Field id 13. */
    public byte[] w;
    /** Field id 14. */
    public byte[] x;

    @Override
    public final boolean equals(Object obj) {
        // An identity match returns at once, before any field is compared.
        if (this == obj) {
            return true;
        }
        // The instanceof test is also false for null, so equals(null) returns false without a
        // cast.
        if (!(obj instanceof RadioSettings)) {
            return false;
        }
        RadioSettings other = (RadioSettings) obj;
        // The two byte arrays are compared by content through Arrays.equals, so distinct arrays
        // holding the same bytes match and two null arrays match too, while the ints, longs and
        // floats compare with ==.
        return this.k == other.k
                && this.l == other.l
                && this.m == other.m
                && this.n == other.n
                && this.o == other.o
                && this.p == other.p
                && this.q == other.q
                && this.r == other.r
                && this.s == other.s
                && this.t == other.t
                && this.u == other.u
                && this.v == other.v
                && Arrays.equals(this.w, other.w)
                && Arrays.equals(this.x, other.x);
    }

    @Override
    public final int hashCode() {
        // The primitives are boxed into the Object array, and each byte array is first reduced to
        // its content hash (0 when null), which keeps equal instances under the content equality
        // above at equal hashes.
        return Arrays.hashCode(new Object[]{this.k, this.l, this.m, this.n, this.o, this.p, this.q, this.r, this.s, this.t, this.u, this.v, Arrays.hashCode(this.w), Arrays.hashCode(this.x)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // beginObjectHeader returns the header position, which finishObjectHeader patches with the
        // total length once every field is written, so the two calls must stay paired around the
        // fields.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.k);
        SafeParcelWriter.writeInt(parcel, 2, this.l);
        SafeParcelWriter.writeInt(parcel, 3, this.m);
        SafeParcelWriter.writeInt(parcel, 4, this.n);
        SafeParcelWriter.writeInt(parcel, 5, this.o);
        SafeParcelWriter.writeLong(parcel, 6, this.p);
        SafeParcelWriter.writeLong(parcel, 7, this.q);
        SafeParcelWriter.writeFloat(parcel, 8, this.r);
        SafeParcelWriter.writeFloat(parcel, 9, this.s);
        SafeParcelWriter.writeLong(parcel, 10, this.t);
        SafeParcelWriter.writeLong(parcel, 11, this.u);
        SafeParcelWriter.writeInt(parcel, 12, this.v);
        // With false a null array is left out of the parcel rather than written as a null entry,
        // so a reader sees field 13 or 14 as absent.
        SafeParcelWriter.writeByteArray(parcel, 13, this.w, false);
        SafeParcelWriter.writeByteArray(parcel, 14, this.x, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
