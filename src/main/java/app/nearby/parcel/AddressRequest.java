/*
 * A local-address request: the IUwbAddressResultListener binder at id 1, as ParcelCreator
 * kind 12 reads it.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

/**
 * Two requests are equal only when their listeners are equal by Objects.equal, which also counts
 * two null listeners as equal; hashCode below uses the same single field, so equal requests hash
 * alike.
 */
public final class AddressRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AddressRequest> CREATOR = new ParcelCreator(12);
    /** Field id 1. */
    public AddressListener k;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AddressRequest)) {
            return false;
        }
        AddressRequest other = (AddressRequest) obj;
        return Objects.equal(this.k, other.k);
    }

    @Override
    public final int hashCode() {
        // Wrapping k in a one-element array lets a null listener be hashed without a call on it:
        // null gives 31 * 1 + 0 = 31.
        return Arrays.hashCode(new Object[]{this.k});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The position returned here is what finishObjectHeader needs to patch in the object's
        // length after the field is written.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // asBinder is only called on a non-null listener; a null one becomes a null binder, and
        // with writeNull false nothing is written for id 1.
        SafeParcelWriter.writeIBinder(parcel, 1, this.k == null ? null : this.k.asBinder(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
