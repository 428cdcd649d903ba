/*
 * A complex-channel request: the IUwbComplexChannelResultListener binder at id 1, as
 * ParcelCreator kind 11 reads it.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class ComplexChannelSettings extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ComplexChannelSettings> CREATOR = new ParcelCreator(11);
    /** Field id 1. */
    public ComplexChannelListener k;

    /**
     * Settings are equal exactly when their result listeners are equal by Objects.equal, two null
     * listeners counting as equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComplexChannelSettings)) {
            return false;
        }
        ComplexChannelSettings other = (ComplexChannelSettings) obj;
        return Objects.equal(this.k, other.k);
    }

    @Override
    public final int hashCode() {
        // The single listener goes into a one-element array so Arrays.hashCode can take a null
        // listener, which yields 31.
        return Arrays.hashCode(new Object[]{this.k});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // beginObjectHeader and finishObjectHeader must bracket the field write; the second call
        // uses the saved position to store the object's length.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // The binder is fetched with asBinder only when a listener is set; otherwise id 1 is
        // simply not written.
        SafeParcelWriter.writeIBinder(parcel, 1, this.k == null ? null : this.k.asBinder(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
