/*
 * Wraps a ConnectionLifecycleInterface so its underlying IBinder can travel in a SafeParcelable
 * parcel as field 1; equality and hashing depend only on that binder object.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class BinderParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<BinderParcel> CREATOR = new ParcelCreator(13);
    /**
     * No constructor assigns this, so callers set it afterwards, and it must be non-null before
     * writeToParcel, which calls asBinder on it.
     */
    public ConnectionLifecycleInterface binder;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof BinderParcel) {
            BinderParcel binderParcel = (BinderParcel) obj;
            return Objects.equal(this.binder, binderParcel.binder);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Wrapping the one field in an array lets a null binder hash to a fixed 31 instead of
        // failing.
        return Arrays.hashCode(new Object[]{this.binder});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value from beginObjectHeader must reach finishObjectHeader, so every field is
        // written between the two calls.
        int e0 = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeIBinder(parcel, 1, this.binder.asBinder(), false);
        SafeParcelWriter.finishObjectHeader(parcel, e0);
    }
}
