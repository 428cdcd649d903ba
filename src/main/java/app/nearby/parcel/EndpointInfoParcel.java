/*
 * Value describing an update to a known endpoint: its id, two ints and two nested parcelables in
 * five SafeParcelable fields. DiscoveryListenerStub receives it on code 5 and passes it to the
 * listener unchanged. equals and hashCode cover all five fields.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.nearby.connection.zzaa;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

public final class EndpointInfoParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EndpointInfoParcel> CREATOR = new NearbyParcelCreator(10);
    public final String endpointId;
    public final int code;
    public final zzaa metadata;
    /**
     * Set from the constructor's endpointState argument, stored under the name flags and written
     * as field 4.
     */
    public final int flags;
    public final zzo options;

    public EndpointInfoParcel(String endpointId, int code, zzaa metadata, int endpointState, zzo options) {
        this.endpointId = endpointId;
        this.code = code;
        this.metadata = metadata;
        this.flags = endpointState;
        this.options = options;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof EndpointInfoParcel) {
            EndpointInfoParcel parcel = (EndpointInfoParcel)object;
            // Objects.equal boxes code and flags, so the ints compare numerically.
            return Objects.equal(this.endpointId, parcel.endpointId) && Objects.equal(this.code, parcel.code) && Objects.equal(this.metadata, parcel.metadata) && Objects.equal(this.flags, parcel.flags) && Objects.equal(this.options, parcel.options);
        }
        return false;
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.endpointId, this.code, this.metadata, this.flags, this.options});
    }

    public final void writeToParcel(Parcel parcel, int writeFlags) {
        // Field ids run 1 to 5 in declaration order, and a reader matches each value by its id.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.endpointId, false);
        // Fields 2 and 4 are plain ints, each preceded by a header giving a 4-byte
        // size.
        SafeParcelWriter.writeInt(parcel, 2,
                this.code);
        // metadata and options are written with writeFlags and skipped when null.
        SafeParcelWriter.writeParcelable(parcel, 3, this.metadata, writeFlags, false);
        SafeParcelWriter.writeInt(parcel, 4,
                this.flags);
        SafeParcelWriter.writeParcelable(parcel, 5, this.options, writeFlags, false);
        // Fills in the object size at start once all five fields are written.
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
