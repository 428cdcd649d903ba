/*
 * Holds a cast id of at most 32 characters and writes it to a parcel in SafeParcel format.
 * Equality and hashing depend only on the id string.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.internal.Preconditions;

import java.util.Locale;
import java.util.Objects;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import pigeon.PigeonUtils;

public final class CastId extends AbstractSafeParcelable {


    public final String castId;

    public CastId(String castId) {
        // A null id throws NullPointerException from length(). An id longer than 32 characters
        // fails the precondition with IllegalArgumentException.
        Preconditions.checkArgument(castId.length() <= 32, "Cast id should be at most 32 characters.");
        this.castId = castId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof CastId) {
            return Objects.equals(this.castId, ((CastId) obj).castId);
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the constant 17 together with the id, so two equal ids always give the same hash.
        return Objects.hash(new Object[]{Integer.valueOf(17), this.castId});
    }

    @Override
    public final String toString() {
        Locale locale = Locale.US;
        return PigeonUtils.concat("DataElement<type: CastId, Id: ", this.castId, ">");
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int n = SafeParcelWriter.beginObjectHeader(parcel);
        // The id is field 1. It is never null after construction, so the field is always present.
        SafeParcelWriter.writeString(parcel, 1, this.castId, false);
        SafeParcelWriter.finishObjectHeader(parcel, n);
    }


    public static final Parcelable.Creator<CastId> CREATOR = new ParcelCreator(0);
}
