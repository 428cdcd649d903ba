/*
 * Carries an endpoint name, an int status, payload transfer options and a callback, and serializes
 * them as SafeParcel fields 1 to 4. Equality and hashing cover all four values. The no-argument
 * constructor fixes status at 0 and leaves the other fields null, to be assigned later.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ConnectionParams extends AbstractSafeParcelable {

    public String endpointName;
    public final int status;
    public PayloadTransferOptions data;
    /**
     * This is the only field not checked for type at construction beyond zzo. It is written as
     * field 4.
     */
    public zzo callback;


    public ConnectionParams() {
        // status is final, so the no-argument form always produces status 0.
        status = 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ConnectionParams) {
            ConnectionParams other = (ConnectionParams) obj;
            // Objects.equal treats two nulls as equal, so two fresh no-argument instances compare
            // equal.
            if (Objects.equal(endpointName, other.endpointName) && Objects.equal(status, other.status) && Objects.equal(data, other.data) && Objects.equal(callback, other.callback)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the same four values as equals, which keeps hashCode consistent with it.
        return Arrays.hashCode(new Object[]{endpointName, Integer.valueOf(status), data, callback});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int n = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, endpointName, false);
        // Status is a plain int: writeInt puts a header declaring 4 bytes before it.
        SafeParcelWriter.writeInt(parcel, 2,
                this.status);
        // With writeNull false, a null data or callback is simply left out of the parcel rather
        // than written as a null marker.
        SafeParcelWriter.writeParcelable(parcel, 3, data, i, false);
        SafeParcelWriter.writeParcelable(parcel, 4, callback, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, n);
    }

    public ConnectionParams(String endpointName, int status, PayloadTransferOptions data, zzo callback) {
        this.endpointName = endpointName;
        this.status = status;
        this.data = data;
        this.callback = callback;
    }


    public static final Parcelable.Creator<ConnectionParams> CREATOR = new NearbyParcelCreator(5);
}
