/*
 * Three DistanceParams (ids 1 to 3), a long (id 4), an int (id 5, -128 when absent) and
 * RadioSettings (id 6), in constructor order, as ParcelCreator kind 23 reads them.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

/**
 * Fields are set only through the constructor or by direct assignment, since they are public and
 * not final.
 */
public final class SessionWindow extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SessionWindow> CREATOR = new ParcelCreator(23);
    /** Field id 1. */
    public DistanceParam first;
    /** Field id 2. */
    public DistanceParam second;
    /** Field id 3. */
    public DistanceParam third;
    /** Field id 4. */
    public long longValue;
    /** Field id 5. */
    public int intValue;
    /** Field id 6. */
    public RadioSettings settings;

    /**
     * Arguments are stored unchanged, with no null checks, so any of the four object fields may be
     * null.
     */
    public SessionWindow(DistanceParam first, DistanceParam second, DistanceParam third, long longValue, int intValue, RadioSettings settings) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.longValue = longValue;
        this.intValue = intValue;
        this.settings = settings;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionWindow)) {
            return false;
        }
        SessionWindow other = (SessionWindow) obj;
        // The three DistanceParams and the RadioSettings compare by their own equals, null-safe
        // through Objects.equal, and the long and int compare with ==.
        return Objects.equal(this.first, other.first)
                && Objects.equal(this.second, other.second)
                && Objects.equal(this.third, other.third)
                && this.longValue == other.longValue
                && this.intValue == other.intValue
                && Objects.equal(this.settings, other.settings);
    }

    @Override
    public final int hashCode() {
        // The long and int are boxed beside the four objects, and null objects hash as 0.
        return Arrays.hashCode(new Object[]{this.first, this.second, this.third, this.longValue, this.intValue, this.settings});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // All six fields sit between this header and finishObjectHeader, which records their
        // combined length.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Each DistanceParam writes itself as a nested parcelable with the flags i, and a null one
        // leaves its id out of the parcel.
        SafeParcelWriter.writeParcelable(parcel, 1, this.first, i, false);
        SafeParcelWriter.writeParcelable(parcel, 2, this.second, i, false);
        SafeParcelWriter.writeParcelable(parcel, 3, this.third, i, false);
        SafeParcelWriter.writeLong(parcel, 4, this.longValue);
        SafeParcelWriter.writeInt(parcel, 5, this.intValue);
        // The settings at id 6 follow the int, and when null they are skipped like the other
        // nested objects.
        SafeParcelWriter.writeParcelable(parcel, 6, this.settings, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
