/*
 * Safe-parcelable wrapper around a single DeviceInfo, written as nested parcelable field 1;
 * equality and hash code depend on that one field alone.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class EndpointPayloadParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EndpointPayloadParcel> CREATOR = new ParcelCreator(15);
    public DeviceInfo payload;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EndpointPayloadParcel)) {
            return false;
        }
        EndpointPayloadParcel endpointPayloadParcel = (EndpointPayloadParcel) obj;
        return com.google.android.gms.common.internal.Objects.equal(this.payload, endpointPayloadParcel.payload);
    }

    @Override
    public final int hashCode() {
        // Hashing a one-element array keeps the hash consistent with equals even when payload is
        // null.
        return Arrays.hashCode(new Object[]{this.payload});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int beginHeader = SafeParcelWriter.beginObjectHeader(parcel);
        // With the last argument false, a null payload writes no field at all, leaving only the
        // empty object header.
        SafeParcelWriter.writeParcelable(parcel, 1, this.payload, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginHeader);
    }
}
