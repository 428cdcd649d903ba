/*
 * A SafeParcelable with no fields: writeToParcel opens and at once closes an object header, so the
 * parcel holds only a header with a zero body length.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class EmptyParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EmptyParcel> CREATOR = new NearbyParcelCreator(4);

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof EmptyParcel;
    }

    @Override
    public final int hashCode() {
        // Every EmptyParcel equals every other, so a constant hash keeps equals and hashCode
        // consistent.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
    }
}
