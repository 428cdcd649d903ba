/*
 * Two booleans (ids 1 and 2) as a parcelable value with value equality: the connectivity
 * capability of a data element collection.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class FlagPair extends AbstractSafeParcelable {
    /** ParcelCreator kind 6 reads id 1 into first and id 2 into second. */
    public static final Parcelable.Creator<FlagPair> CREATOR = new ParcelCreator(6);
    public final boolean first;
    public final boolean second;

    public FlagPair(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof FlagPair) {
            FlagPair other = (FlagPair) obj;
            return this.first == other.first && this.second == other.second;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.valueOf(this.first), Boolean.valueOf(this.second)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 1, this.first);
        SafeParcelWriter.writeBoolean(parcel, 2, this.second);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
