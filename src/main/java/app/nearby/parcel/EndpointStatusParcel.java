/*
 * Value carrying an endpoint id, an int code and two nested parcelables, written as four
 * SafeParcelable fields. ConnectionLifecycleStub receives it on code 4, removes the id from its
 * accepted set, and dispatches it to the listener with kind 1.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

public final class EndpointStatusParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EndpointStatusParcel> CREATOR = new NearbyParcelCreator(9);
    public final String endpointId;
    public final int code;
    /**
     * Same type as the details field of ConnectionParcel and PayloadTransferParcel.
     */
    public final PayloadTransferOptions info;
    public final zzo options;

    public EndpointStatusParcel(String endpointId, int code, PayloadTransferOptions info, zzo options) {
        this.endpointId = endpointId;
        this.code = code;
        this.info = info;
        this.options = options;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof EndpointStatusParcel) {
            EndpointStatusParcel parcel = (EndpointStatusParcel)object;
            // All four fields take part; nested parcelables compare through their own equals.
            return Objects.equal(this.endpointId, parcel.endpointId) && Objects.equal(this.code, parcel.code) && Objects.equal(this.info, parcel.info) && Objects.equal(this.options, parcel.options);
        }
        return false;
    }

    public final int hashCode() {
        // Hashes the same four fields, in the same order, that equals compares.
        return Arrays.hashCode(new Object[]{this.endpointId, this.code, this.info, this.options});
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        // Field ids 1 to 4 follow declaration order and are what a reader keys each value on.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.endpointId, false);
        // Field 2 has a fixed 4-byte body; writeInt puts its header before the raw int.
        SafeParcelWriter.writeInt(parcel, 2,
                this.code);
        SafeParcelWriter.writeParcelable(parcel, 3, this.info, flags, false);
        // info and options are omitted from the output when null, since the null flag is false.
        SafeParcelWriter.writeParcelable(parcel, 4, this.options, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
