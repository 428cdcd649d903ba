/*
 * An id (id 1) with its fast pair IBooleanCallback binder (id 2), as NearbyParcelCreator(1)
 * reads them.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class ResultCallbackResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResultCallbackResponse> CREATOR = new NearbyParcelCreator(1);
    /** Field id 1. */
    public int id;
    /** Field id 2. */
    public BooleanCallback callback;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResultCallbackResponse)) {
            return false;
        }
        ResultCallbackResponse other = (ResultCallbackResponse) obj;
        // Equality needs the same id and callbacks equal under their own equals; null callbacks on
        // both sides still match.
        return this.id == other.id
                && Objects.equal(this.callback, other.callback);
    }

    @Override
    public final int hashCode() {
        // Built from the same two values that equals checks, so equal instances hash alike.
        return Arrays.hashCode(new Object[]{this.id, this.callback});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // finishObjectHeader must follow after both fields so the stored length covers them.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.id);
        // Guarding against null before asBinder avoids a NullPointerException; with false a null
        // binder is written as absent.
        SafeParcelWriter.writeIBinder(parcel, 2, this.callback == null ? null : this.callback.asBinder(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
