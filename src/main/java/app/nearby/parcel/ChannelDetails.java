/*
 * A BytesParam (id 1), an int (id 2) and bytes (id 3), as ParcelCreator kind 20 reads them.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class ChannelDetails extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ChannelDetails> CREATOR = new ParcelCreator(20);
    /** Field id 1. */
    public BytesParam k;
    /** Field id 2. */
    public int l;
    /** Field id 3. */
    public byte[] m;

    /**
     * Compares the nested BytesParam through its own equals, which looks at byte contents, then
     * the int, then the bytes at id 3 by content.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChannelDetails)) {
            return false;
        }
        ChannelDetails other = (ChannelDetails) obj;
        return Objects.equal(this.k, other.k)
                && this.l == other.l
                && Arrays.equals(this.m, other.m);
    }

    @Override
    public final int hashCode() {
        // The nested BytesParam contributes its own content-based hash, and m is replaced by
        // Arrays.hashCode so arrays with equal contents give equal hashes, as equals requires.
        return Arrays.hashCode(new Object[]{this.k, this.l, Arrays.hashCode(this.m)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // The nested BytesParam writes itself into this parcel with the same flags i; a null one
        // is skipped because writeNull is false.
        SafeParcelWriter.writeParcelable(parcel, 1, this.k, i, false);
        SafeParcelWriter.writeInt(parcel, 2, this.l);
        // Like the nested value, a null byte array at id 3 is left out, while the int at id 2 is
        // written every time.
        SafeParcelWriter.writeByteArray(parcel, 3, this.m, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
