/*
 * A UWB request with its result listener (binder, id 1) and a BytesParam (id 2), as
 * ParcelCreator kind 26 reads it.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class ResultRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResultRequest> CREATOR = new ParcelCreator(26);
    /** Field id 1. */
    public ResultListenerInterface k;
    /** Field id 2. */
    public BytesParam l;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResultRequest)) {
            return false;
        }
        ResultRequest other = (ResultRequest) obj;
        // Both fields compare through Objects.equal, so a null listener or a null BytesParam
        // matches only another null.
        return Objects.equal(this.k, other.k)
                && Objects.equal(this.l, other.l);
    }

    @Override
    public final int hashCode() {
        // The listener and BytesParam contribute their own hash codes, 0 for either when null.
        return Arrays.hashCode(new Object[]{this.k, this.l});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // The listener travels as its binder and a null listener is omitted rather than
        // dereferenced.
        SafeParcelWriter.writeIBinder(parcel, 1, this.k == null ? null : this.k.asBinder(), false);
        // The BytesParam writes itself as a nested object with the caller's flags, and a null one
        // is left out.
        SafeParcelWriter.writeParcelable(parcel, 2, this.l, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
