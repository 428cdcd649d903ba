/*
 * Wraps one observer and writes its binder as SafeParcel field 1. MultiParcelCreator kind 0 reads
 * it back, turning the binder into a local HandshakeResult or a ChannelHolder proxy.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class UwbAvailabilityParcel extends AbstractSafeParcelable {

    public HandshakeResult observer;


    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof UwbAvailabilityParcel) {
            UwbAvailabilityParcel other = (UwbAvailabilityParcel) obj;
            // Equality depends only on the observer reference, compared with null-tolerant
            // equality.
            return Objects.equal(observer, other.observer);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{observer});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int n = SafeParcelWriter.beginObjectHeader(parcel);
        // observer must be set first. A null observer throws NullPointerException from asBinder().
        SafeParcelWriter.writeIBinder(parcel, 1, observer.asBinder(), false);
        SafeParcelWriter.finishObjectHeader(parcel, n);
    }


    public static final Parcelable.Creator<UwbAvailabilityParcel> CREATOR = new MultiParcelCreator(0);
}
