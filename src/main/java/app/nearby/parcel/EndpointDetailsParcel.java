/*
 * Safe-parcelable holder of a DeviceInfo and a SessionWindow, written as nested parcelables in
 * fields 1 and 2 inside one object header; equals and hashCode compare both fields with
 * null-tolerant checks.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class EndpointDetailsParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EndpointDetailsParcel> CREATOR = new ParcelCreator(16);
    public DeviceInfo payload;
    public SessionWindow details;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Null and other types fail here before the cast.
        if (!(obj instanceof EndpointDetailsParcel)) {
            return false;
        }
        EndpointDetailsParcel endpointDetailsParcel = (EndpointDetailsParcel) obj;
        return com.google.android.gms.common.internal.Objects.equal(this.payload, endpointDetailsParcel.payload) && com.google.android.gms.common.internal.Objects.equal(this.details, endpointDetailsParcel.details);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.payload, this.details});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // beginObjectHeader returns the header position that finishObjectHeader needs to fill in
        // the total length, so every field write must sit between the two calls.
        int beginHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, this.payload, i, false);
        SafeParcelWriter.writeParcelable(parcel, 2, this.details, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginHeader);
    }
}
