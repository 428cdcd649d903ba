/*
 * A connection request: three binders (ids 1, 2, 5), a name (id 3), bytes (id 4), an int
 * (id 6), the endpoint details (id 7) and extras (id 8), in constructor order as
 * NearbyParcelCreator(2) reads them. The binders are kept as they came and written back as such.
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

/**
 * Keeps the request as public, mutable fields; equals and hashCode cover all eight, and
 * writeToParcel emits them under the ids the field docs give, so a reader keyed on those ids can
 * rebuild an equal object.
 */
public final class ConnectionRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConnectionRequest> CREATOR = new NearbyParcelCreator(2);
    /** Field id 1. */
    public IBinder firstBinder;
    /** Field id 2. */
    public IBinder secondBinder;
    /** Field id 3. */
    public String text;
    /** Field id 4. */
    public byte[] bytes;
    /** Field id 5. */
    public IBinder thirdBinder;
    /** Field id 6. */
    public int value;
    /** Field id 7. */
    public PayloadTransferOptions endpointDetails;
    /** Field id 8. */
    public zzo extras;

    /**
     * Stores each argument as given, without copying bytes, so later changes to that array show up
     * in equals, hashCode and the written parcel.
     */
    public ConnectionRequest(IBinder firstBinder, IBinder secondBinder, String text, byte[] bytes, IBinder thirdBinder, int value, PayloadTransferOptions endpointDetails, zzo extras) {
        this.firstBinder = firstBinder;
        this.secondBinder = secondBinder;
        this.text = text;
        this.bytes = bytes;
        this.thirdBinder = thirdBinder;
        this.value = value;
        this.endpointDetails = endpointDetails;
        this.extras = extras;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConnectionRequest)) {
            return false;
        }
        ConnectionRequest other = (ConnectionRequest) obj;
        // Objects.equal treats two nulls as equal, bytes goes through Arrays.equals so equal
        // contents in different arrays match, and the int value is compared with ==.
        return Objects.equal(this.firstBinder, other.firstBinder)
                && Objects.equal(this.secondBinder, other.secondBinder)
                && Objects.equal(this.text, other.text)
                && Arrays.equals(this.bytes, other.bytes)
                && Objects.equal(this.thirdBinder, other.thirdBinder)
                && this.value == other.value
                && Objects.equal(this.endpointDetails, other.endpointDetails)
                && Objects.equal(this.extras, other.extras);
    }

    @Override
    public final int hashCode() {
        // bytes enters as its content hash to agree with the content comparison in equals; value
        // is boxed to an Integer.
        return Arrays.hashCode(new Object[]{this.firstBinder, this.secondBinder, this.text, Arrays.hashCode(this.bytes), this.thirdBinder, this.value, this.endpointDetails, this.extras});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // beginObjectHeader writes a placeholder header and returns its position;
        // finishObjectHeader then fills in the total length, which lets a reader skip ids it does
        // not know.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // With the last argument false, a null binder, string, array or parcelable is left out of
        // the parcel rather than written as null, so the reader keeps its default for that id.
        SafeParcelWriter.writeIBinder(parcel, 1, this.firstBinder, false);
        SafeParcelWriter.writeIBinder(parcel, 2, this.secondBinder, false);
        SafeParcelWriter.writeString(parcel, 3, this.text, false);
        SafeParcelWriter.writeByteArray(parcel, 4, this.bytes, false);
        SafeParcelWriter.writeIBinder(parcel, 5, this.thirdBinder, false);
        // value has no null case and is always written, 0 included.
        SafeParcelWriter.writeInt(parcel, 6, this.value);
        SafeParcelWriter.writeParcelable(parcel, 7, this.endpointDetails, i, false);
        SafeParcelWriter.writeParcelable(parcel, 8, this.extras, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
