/*
 * A UWB request that carries only its result listener (binder, id 1), as ParcelCreator
 * kind 28 reads it.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class ResetRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResetRequest> CREATOR = new ParcelCreator(28);
    /** Field id 1. */
    public ResultListenerInterface k;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResetRequest)) {
            return false;
        }
        ResetRequest other = (ResetRequest) obj;
        // Only the listener takes part, compared null-safely through its own equals.
        return Objects.equal(this.k, other.k);
    }

    @Override
    public final int hashCode() {
        // A one-element array keeps the hash scheme the same as in the wider parcels, and a null
        // listener gives a fixed value.
        return Arrays.hashCode(new Object[]{this.k});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // The interface is turned into its binder before writing, and the null check keeps
        // asBinder from being called on a missing listener; a null binder with false is then left
        // out.
        SafeParcelWriter.writeIBinder(parcel, 1, this.k == null ? null : this.k.asBinder(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
