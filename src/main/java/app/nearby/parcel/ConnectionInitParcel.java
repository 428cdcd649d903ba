/*
 * A connection start request: fourteen fields at ids 1 to 14, in the constructor order
 * NearbyParcelCreator(20) uses. The binders are kept as they came and written back as such.
 */
package app.nearby.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.connection.ConnectionOptions;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

/**
 * Instances are plain holders: every field is public and mutable, and the constructor stores each
 * argument as given, keeping the same array and binder references rather than copies.
 */
public final class ConnectionInitParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConnectionInitParcel> CREATOR = new NearbyParcelCreator(20);
    /** Field id 1. */
    public IBinder firstBinder;
    /** Field id 2. */
    public IBinder secondBinder;
    /** Field id 3. */
    public IBinder thirdBinder;
    /** Field id 4. */
    public String firstText;
    /** Field id 5. */
    public String secondText;
    /** Field id 6. */
    public byte[] firstBytes;
    /** Field id 7. */
    public IBinder fourthBinder;
    /** Field id 8. */
    public byte[] secondBytes;
    /** Field id 9. */
    public ConnectionOptions connectionOptions;
    /** Field id 10. */
    public int value;
    /** Field id 11. */
    public PayloadTransferOptions endpointDetails;
    /** Field id 14. */
    public zzo extras;
    /** Field id 12. */
    public byte[] thirdBytes;
    /** Field id 13. */
    public String thirdText;

    /**
     * Parameter order is not field-id order: after endpointDetails (id 11) come extras (id 14),
     * then thirdBytes (id 12) and thirdText (id 13), so callers must pass extras before the last
     * bytes and text; the field declarations follow the same order.
     */
    public ConnectionInitParcel(IBinder firstBinder, IBinder secondBinder, IBinder thirdBinder, String firstText, String secondText, byte[] firstBytes, IBinder fourthBinder, byte[] secondBytes, ConnectionOptions connectionOptions, int value, PayloadTransferOptions endpointDetails, zzo extras, byte[] thirdBytes, String thirdText) {
        this.firstBinder = firstBinder;
        this.secondBinder = secondBinder;
        this.thirdBinder = thirdBinder;
        this.firstText = firstText;
        this.secondText = secondText;
        this.firstBytes = firstBytes;
        this.fourthBinder = fourthBinder;
        this.secondBytes = secondBytes;
        this.connectionOptions = connectionOptions;
        this.value = value;
        this.endpointDetails = endpointDetails;
        this.extras = extras;
        this.thirdBytes = thirdBytes;
        this.thirdText = thirdText;
    }

    /**
     * Compares all fourteen fields: the three byte arrays by content with Arrays.equals, the
     * binders, strings and parcelables with null-safe Objects.equal, and value as an int.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConnectionInitParcel)) {
            return false;
        }
        ConnectionInitParcel other = (ConnectionInitParcel) obj;
        return Objects.equal(this.firstBinder, other.firstBinder)
                && Objects.equal(this.secondBinder, other.secondBinder)
                && Objects.equal(this.thirdBinder, other.thirdBinder)
                && Objects.equal(this.firstText, other.firstText)
                && Objects.equal(this.secondText, other.secondText)
                && Arrays.equals(this.firstBytes, other.firstBytes)
                && Objects.equal(this.fourthBinder, other.fourthBinder)
                && Arrays.equals(this.secondBytes, other.secondBytes)
                && Objects.equal(this.connectionOptions, other.connectionOptions)
                && this.value == other.value
                && Objects.equal(this.endpointDetails, other.endpointDetails)
                && Objects.equal(this.extras, other.extras)
                && Arrays.equals(this.thirdBytes, other.thirdBytes)
                && Objects.equal(this.thirdText, other.thirdText);
    }

    @Override
    public final int hashCode() {
        // Each byte array is replaced by its content hash so that arrays equal by Arrays.equals
        // hash alike; the other fields, binders included, go in as themselves in constructor
        // order.
        return Arrays.hashCode(new Object[]{this.firstBinder, this.secondBinder, this.thirdBinder, this.firstText, this.secondText, Arrays.hashCode(this.firstBytes), this.fourthBinder, Arrays.hashCode(this.secondBytes), this.connectionOptions, this.value, this.endpointDetails, this.extras, Arrays.hashCode(this.thirdBytes), this.thirdText});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The returned header position is kept for finishObjectHeader, which closes the object
        // after the last field.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Binders are written as the raw IBinder objects held; any null one is skipped because
        // writeNull is false.
        SafeParcelWriter.writeIBinder(parcel, 1, this.firstBinder, false);
        SafeParcelWriter.writeIBinder(parcel, 2, this.secondBinder, false);
        SafeParcelWriter.writeIBinder(parcel, 3, this.thirdBinder, false);
        SafeParcelWriter.writeString(parcel, 4, this.firstText, false);
        SafeParcelWriter.writeString(parcel, 5, this.secondText, false);
        // Null byte arrays and strings are likewise left out of the parcel rather than written as
        // null markers.
        SafeParcelWriter.writeByteArray(parcel, 6, this.firstBytes, false);
        SafeParcelWriter.writeIBinder(parcel, 7, this.fourthBinder, false);
        SafeParcelWriter.writeByteArray(parcel, 8, this.secondBytes, false);
        // Nested parcelables get the caller's flags i so they are written with the same flags as
        // this object.
        SafeParcelWriter.writeParcelable(parcel, 9, this.connectionOptions, i, false);
        // value is always written, even when zero.
        SafeParcelWriter.writeInt(parcel, 10, this.value);
        SafeParcelWriter.writeParcelable(parcel, 11, this.endpointDetails, i, false);
        // Ids 12 to 14 are written here in id order, unlike the constructor, which takes extras
        // (id 14) before them.
        SafeParcelWriter.writeByteArray(parcel, 12, this.thirdBytes, false);
        SafeParcelWriter.writeString(parcel, 13, this.thirdText, false);
        SafeParcelWriter.writeParcelable(parcel, 14, this.extras, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
