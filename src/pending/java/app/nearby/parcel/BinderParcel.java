package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.work.ParcelWriter;
import app.base.AbstractParcelable;

import com.google.android.gms.common.internal.D_2;

import java.util.Arrays;

/**
 * Parcelable wrapper around a single binder. Equality and hash both use only binder, so they stay
 * consistent.
 */
public final class BinderParcel extends AbstractParcelable {
    public static final Parcelable.Creator<BinderParcel> CREATOR = new ParcelCreator(13);
    public ConnectionLifecycleInterface binder;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof BinderParcel) {
            BinderParcel binderParcel = (BinderParcel) obj;
            return D_2.i(this.binder, binderParcel.binder);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A one-element array, so the hash follows the binder alone, as equals does.
        return Arrays.hashCode(new Object[]{this.binder});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value from beginObject must reach finishObject, so every field is written between
        // the two calls.
        int e0 = ParcelWriter.beginObject(20293, parcel);
        // binder must be set before writing, because asBinder() is called on it directly.
        ParcelWriter.writeBinder(parcel, 1, this.binder.asBinder());
        ParcelWriter.finishObject(e0, parcel);
    }
}
