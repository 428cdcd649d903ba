/*
 * Bytes (id 1) and an int (id 2), as the default kind of ParcelCreator reads them (29 is the
 * first kind past its numbered layouts).
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class BytesParam extends AbstractSafeParcelable {
    public static final Parcelable.Creator<BytesParam> CREATOR = new ParcelCreator(29);
    /** Field id 1. */
    public byte[] k;
    /** Field id 2. */
    public int l;

    /**
     * The bytes are compared by content with Arrays.equals, so two instances holding separate but
     * identical arrays are equal; two null arrays also match.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BytesParam)) {
            return false;
        }
        BytesParam other = (BytesParam) obj;
        return Arrays.equals(this.k, other.k)
                && this.l == other.l;
    }

    @Override
    public final int hashCode() {
        // Uses the content hash of the bytes rather than the array's identity hash, to stay in
        // step with equals; a null array counts as 0, so null bytes and l 0 give 31 * (31 * 1 + 0)
        // + 0 = 961.
        return Arrays.hashCode(new Object[]{Arrays.hashCode(this.k), this.l});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The flags argument i is not needed here, as neither field is a nested parcelable.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // A null array is omitted since writeNull is false; the int at id 2 is always written,
        // even when zero.
        SafeParcelWriter.writeByteArray(parcel, 1, this.k, false);
        SafeParcelWriter.writeInt(parcel, 2, this.l);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
