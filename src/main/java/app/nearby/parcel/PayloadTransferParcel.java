/*
 * Value reporting progress of a payload transfer for one endpoint, written as five SafeParcelable
 * fields. It holds an id, a PayloadTransferUpdate, an int code and two nested parcelables. equals
 * and hashCode cover the same five fields. CREATOR is a NearbyParcelCreator built with selector
 * 14.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

public final class PayloadTransferParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PayloadTransferParcel> CREATOR = new NearbyParcelCreator(14);
    public final String endpointId;
    public final PayloadTransferUpdate update;
    public final int code;
    /**
     * Same PayloadTransferOptions type that ConnectionParcel and EndpointStatusParcel carry.
     */
    public final PayloadTransferOptions details;
    public final zzo options;

    public PayloadTransferParcel(String endpointId, PayloadTransferUpdate payloadTransferUpdate, int code, PayloadTransferOptions details, zzo options) {
        this.endpointId = endpointId;
        this.update = payloadTransferUpdate;
        this.code = code;
        this.details = details;
        this.options = options;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof PayloadTransferParcel) {
            PayloadTransferParcel parcel = (PayloadTransferParcel)object;
            // update is compared through PayloadTransferUpdate's own equals.
            return Objects.equal(this.endpointId, parcel.endpointId) && Objects.equal(this.update, parcel.update) && Objects.equal(this.code, parcel.code) && Objects.equal(this.details, parcel.details) && Objects.equal(this.options, parcel.options);
        }
        return false;
    }

    public final int hashCode() {
        // Uses exactly the fields equals compares, so equal parcels hash equally.
        return Arrays.hashCode(new Object[]{this.endpointId, this.update, this.code, this.details, this.options});
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        // Every write between beginObjectHeader and finishObjectHeader counts toward the object
        // length recorded at start.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.endpointId, false);
        // Nested values get the caller's flags and are left out when null.
        SafeParcelWriter.writeParcelable(parcel, 2, this.update, flags, false);
        // code is the only raw int; writeInt puts a 4-byte header before it.
        SafeParcelWriter.writeInt(parcel, 3,
                this.code);
        SafeParcelWriter.writeParcelable(parcel, 4, this.details, flags, false);
        // Field ids 1 to 5 are what a reader matches each value by.
        SafeParcelWriter.writeParcelable(parcel, 5, this.options, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
