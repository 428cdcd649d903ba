/*
 * A payload status: an id (id 1) and a name (id 2), as NearbyParcelCreator(15) reads them.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

/**
 * An int and a string with value equality; the int is always written, the string only when it is
 * not null.
 */
public final class PayloadStatusParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PayloadStatusParcel> CREATOR = new NearbyParcelCreator(15);
    /** Field id 1. */
    public int id;
    /** Field id 2. */
    public String name;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PayloadStatusParcel)) {
            return false;
        }
        PayloadStatusParcel other = (PayloadStatusParcel) obj;
        // name goes through Objects.equal, so two statuses with the same id and both names null
        // are equal.
        return this.id == other.id
                && Objects.equal(this.name, other.name);
    }

    @Override
    public final int hashCode() {
        // A null name adds 0 to the array hash: id 2 with a null name gives 31 * (31 * 1 + 2) + 0
        // = 1023.
        return Arrays.hashCode(new Object[]{this.id, this.name});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.id);
        // A null name is omitted because of the false flag, leaving id 2 absent from the parcel.
        SafeParcelWriter.writeString(parcel, 2, this.name, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
