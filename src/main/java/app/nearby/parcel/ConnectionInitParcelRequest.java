/*
 * A payload send request: a binder (id 1), endpoint ids (id 2), the payload (id 3), a flag
 * (id 4), an int (id 5), the endpoint details (id 6) and extras (id 7), in constructor order as
 * NearbyParcelCreator(21) reads them.
 */
package app.nearby.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

public final class ConnectionInitParcelRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConnectionInitParcelRequest> CREATOR = new NearbyParcelCreator(21);
    /** Field id 1. */
    public IBinder binder;
    /** Field id 2. */
    public String[] strings;
    /** Field id 3. */
    public PayloadFileParcel payload;
    /** Field id 4. */
    public boolean flag;
    /** Field id 5. */
    public int value;
    /** Field id 6. */
    public PayloadTransferOptions endpointDetails;
    /** Field id 7. */
    public zzo extras;

    /**
     * Parameters run in field-id order, 1 to 7, and each is stored as given; the strings array
     * reference is kept, not copied.
     */
    public ConnectionInitParcelRequest(IBinder binder, String[] strings, PayloadFileParcel payload, boolean flag, int value, PayloadTransferOptions endpointDetails, zzo extras) {
        this.binder = binder;
        this.strings = strings;
        this.payload = payload;
        this.flag = flag;
        this.value = value;
        this.endpointDetails = endpointDetails;
        this.extras = extras;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConnectionInitParcelRequest)) {
            return false;
        }
        ConnectionInitParcelRequest other = (ConnectionInitParcelRequest) obj;
        // Endpoint ids are compared element by element with Arrays.equals, which also matches two
        // null arrays; the binder, payload, details and extras use null-safe Objects.equal, and
        // flag and value are compared directly.
        return Objects.equal(this.binder, other.binder)
                && Arrays.equals(this.strings, other.strings)
                && Objects.equal(this.payload, other.payload)
                && this.flag == other.flag
                && this.value == other.value
                && Objects.equal(this.endpointDetails, other.endpointDetails)
                && Objects.equal(this.extras, other.extras);
    }

    @Override
    public final int hashCode() {
        // The strings array enters the hash through Arrays.hashCode, matching the element-wise
        // comparison in equals; the boxed flag and value follow in field order.
        return Arrays.hashCode(new Object[]{this.binder, Arrays.hashCode(this.strings), this.payload, this.flag, this.value, this.endpointDetails, this.extras});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Opens the object header whose length finishObjectHeader fills in once all seven fields
        // are written.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeIBinder(parcel, 1, this.binder, false);
        // A null endpoint-id array is skipped, as are a null binder, payload, details or extras,
        // since each of these writes passes writeNull false.
        SafeParcelWriter.writeStringArray(parcel, 2, this.strings, false);
        SafeParcelWriter.writeParcelable(parcel, 3, this.payload, i, false);
        // The flag and the int are primitives and are written every time, false and zero included.
        SafeParcelWriter.writeBoolean(parcel, 4, this.flag);
        SafeParcelWriter.writeInt(parcel, 5, this.value);
        // Nested parcelables receive the flags i the caller passed in.
        SafeParcelWriter.writeParcelable(parcel, 6, this.endpointDetails, i, false);
        SafeParcelWriter.writeParcelable(parcel, 7, this.extras, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
