/*
 * Wire form of a payload id event: one int at id 1, as NearbyParcelCreator(16) reads it.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

/**
 * A single int with value equality; it is always written, so a reader always finds id 1.
 */
public final class PayloadIdParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PayloadIdParcel> CREATOR = new NearbyParcelCreator(16);
    public int id;

    @Override
    public final boolean equals(Object obj) {
        // instanceof fails for null and for other types, so those are unequal; there is no
        // identity shortcut, the int comparison alone decides.
        if (obj instanceof PayloadIdParcel) {
            return this.id == ((PayloadIdParcel) obj).id;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The id is boxed into a one-element array, so for id 5 the hash is 31 * 1 + 5 = 36 rather
        // than 5.
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.id)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.id);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
