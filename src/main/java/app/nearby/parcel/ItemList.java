/*
 * Carries one int action as a parcelable value that is compared, hashed and parcelled by that int
 * alone.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class ItemList extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ItemList> CREATOR = new ParcelCreator(3);
    public final int action;

    public ItemList(int i) {
        this.action = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ItemList) {
            return this.action == ((ItemList) obj).action;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Boxing the int into a one-element array means equal actions always hash alike.
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.action)});
    }

    @Override
    public final String toString() {
        return "PresenceAction[action=" + this.action + "]";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Uses the same layout as IntParam: one four-byte int written as field 1 between
        // beginObjectHeader and finishObjectHeader.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1,
                this.action);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
