/*
 * A boolean request: the IBooleanResultListener binder at id 1, as ParcelCreator kind 14
 * reads it.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class BooleanRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<BooleanRequest> CREATOR = new ParcelCreator(14);
    /** Field id 1. */
    public BinderService k;

    /**
     * Two requests are equal only through their listeners, compared with Objects.equal so that a
     * pair of null listeners also matches.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BooleanRequest)) {
            return false;
        }
        BooleanRequest other = (BooleanRequest) obj;
        return Objects.equal(this.k, other.k);
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode over the one field keeps a null listener from throwing; it hashes to 31.
        return Arrays.hashCode(new Object[]{this.k});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The header opened here must be closed by finishObjectHeader after the binder, which
        // records the object's length.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // A null listener is passed on as a null binder, and with writeNull false nothing is
        // written for id 1.
        SafeParcelWriter.writeIBinder(parcel, 1, this.k == null ? null : this.k.asBinder(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
