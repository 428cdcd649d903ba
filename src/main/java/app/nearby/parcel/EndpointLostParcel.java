/*
 * Value reporting that a discovered endpoint is gone, written as three SafeParcelable fields: its
 * id, an int code and a nested parcelable. DiscoveryListenerStub receives it on code 3 and removes
 * the id from its found set before notifying the listener.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

public final class EndpointLostParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EndpointLostParcel> CREATOR = new NearbyParcelCreator(12);
    public final String endpointId;
    public final int code;
    public final zzo options;

    public EndpointLostParcel(String endpointId, int code, zzo options) {
        this.endpointId = endpointId;
        this.code = code;
        this.options = options;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof EndpointLostParcel) {
            EndpointLostParcel parcel = (EndpointLostParcel)object;
            // All three fields must match; a null endpointId equals only another null.
            return Objects.equal(this.endpointId, parcel.endpointId) && Objects.equal(this.code, parcel.code) && Objects.equal(this.options, parcel.options);
        }
        return false;
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.endpointId, this.code, this.options});
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned start position is passed to finishObjectHeader, so the recorded length
        // covers fields 1 to 3.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.endpointId, false);
        // code is a raw int, written behind a 4-byte field header.
        SafeParcelWriter.writeInt(parcel, 2,
                this.code);
        // options is skipped when null because the last argument is false.
        SafeParcelWriter.writeParcelable(parcel, 3, this.options, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
