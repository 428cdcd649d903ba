/*
 * A scan filter: an int (id 1), three service uuids (ids 4 to 6), bytes (ids 7, 8, 10, 11) and
 * an int (id 9), in constructor order as NearbyParcelCreator(27) reads them.
 */
package app.nearby.parcel;

import android.os.ParcelUuid;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

/**
 * Ids 2 and 3 are never written, which a tagged parcel allows because fields are found by id and
 * not by position.
 */
public final class ScanFilterParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ScanFilterParcel> CREATOR = new NearbyParcelCreator(27);
    /** Field id 1. */
    public int firstValue;
    /** Field id 4. */
    public ParcelUuid firstUuid;
    /** Field id 5. */
    public ParcelUuid secondUuid;
    /** Field id 6. */
    public ParcelUuid thirdUuid;
    /** Field id 7. */
    public byte[] firstBytes;
    /** Field id 8. */
    public byte[] secondBytes;
    /** Field id 9. */
    public int secondValue;
    /** Field id 10. */
    public byte[] thirdBytes;
    /** Field id 11. */
    public byte[] fourthBytes;

    /**
     * The constructor stores each argument as given, with no null checks and no copies of the byte
     * arrays, so later changes to a passed array show through this object.
     */
    public ScanFilterParcel(int firstValue, ParcelUuid firstUuid, ParcelUuid secondUuid, ParcelUuid thirdUuid, byte[] firstBytes, byte[] secondBytes, int secondValue, byte[] thirdBytes, byte[] fourthBytes) {
        this.firstValue = firstValue;
        this.firstUuid = firstUuid;
        this.secondUuid = secondUuid;
        this.thirdUuid = thirdUuid;
        this.firstBytes = firstBytes;
        this.secondBytes = secondBytes;
        this.secondValue = secondValue;
        this.thirdBytes = thirdBytes;
        this.fourthBytes = fourthBytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScanFilterParcel)) {
            return false;
        }
        ScanFilterParcel other = (ScanFilterParcel) obj;
        // The three uuids compare by value through Objects.equal and the four byte arrays by
        // content through Arrays.equals; two nulls match in either case.
        return this.firstValue == other.firstValue
                && Objects.equal(this.firstUuid, other.firstUuid)
                && Objects.equal(this.secondUuid, other.secondUuid)
                && Objects.equal(this.thirdUuid, other.thirdUuid)
                && Arrays.equals(this.firstBytes, other.firstBytes)
                && Arrays.equals(this.secondBytes, other.secondBytes)
                && this.secondValue == other.secondValue
                && Arrays.equals(this.thirdBytes, other.thirdBytes)
                && Arrays.equals(this.fourthBytes, other.fourthBytes);
    }

    @Override
    public final int hashCode() {
        // The byte arrays enter as content hashes and the uuids as their own hashes, so the result
        // agrees with the value-based equals above.
        return Arrays.hashCode(new Object[]{this.firstValue, this.firstUuid, this.secondUuid, this.thirdUuid, Arrays.hashCode(this.firstBytes), Arrays.hashCode(this.secondBytes), this.secondValue, Arrays.hashCode(this.thirdBytes), Arrays.hashCode(this.fourthBytes)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Everything between this call and finishObjectHeader becomes the object's body, and its
        // length is filled in at the end.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.firstValue);
        // Each uuid is written as a nested parcelable, and a null uuid with false is omitted,
        // leaving that id absent on read.
        SafeParcelWriter.writeParcelable(parcel, 4, this.firstUuid, i, false);
        SafeParcelWriter.writeParcelable(parcel, 5, this.secondUuid, i, false);
        SafeParcelWriter.writeParcelable(parcel, 6, this.thirdUuid, i, false);
        // A null byte array for ids 7, 8, 10 or 11 is dropped from the parcel instead of being
        // written as null.
        SafeParcelWriter.writeByteArray(parcel, 7, this.firstBytes, false);
        SafeParcelWriter.writeByteArray(parcel, 8, this.secondBytes, false);
        // The second int sits at id 9, between the byte arrays at 8 and 10, matching the order of
        // the field ids.
        SafeParcelWriter.writeInt(parcel, 9, this.secondValue);
        SafeParcelWriter.writeByteArray(parcel, 10, this.thirdBytes, false);
        SafeParcelWriter.writeByteArray(parcel, 11, this.fourthBytes, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
