/*
 * The extra endpoint details that the connection parcels carry (their last-but-one field):
 * fifteen fields numbered 1 to 15 in constructor order, as ParcelCreator kind 4 reads them.
 * NearbyParcelCreator names the same type EndpointDetails, the subclass ParcelCreator(4) builds.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;
import java.util.List;

/**
 * Fields are final and set once in the constructor; the class itself is not final, so
 * EndpointDetails can extend it, but equals, hashCode and writeToParcel are final and keep one
 * layout for both names.
 */
public class PayloadTransferOptions extends AbstractSafeParcelable {
    /**
     * EndpointDetails declares no CREATOR of its own, so EndpointDetails.CREATOR resolves to this
     * same ParcelCreator(4) object.
     */
    public static final Parcelable.Creator<PayloadTransferOptions> CREATOR = new ParcelCreator(4);
    /**
     * Ids 1 to 8 follow declaration order: longs at 1 and 5, an int at 3, strings at 2, 4 and 6,
     * byte arrays at 7 and 8.
     */
    public final long firstLong;
    public final String firstText;
    public final int firstInt;
    public final String secondText;
    public final long secondLong;
    public final String thirdText;
    public final byte[] firstBytes;
    public final byte[] secondBytes;
    /** ItemList elements (id 9). */
    public final List items;
    /**
     * Ids 10 to 15: secondInt 10, thirdBytes 11, request 12, thirdInt 13, fourthInt 14, fourthText
     * 15.
     */
    public final int secondInt;
    public final byte[] thirdBytes;
    public final CompositeRequest request;
    public final int thirdInt;
    public final int fourthInt;
    public final String fourthText;

    /**
     * Each argument is stored as given; final fixes only the references, so the three arrays and
     * the list are shared with the caller and their contents can still change.
     */
    public PayloadTransferOptions(long firstLong, String firstText, int firstInt, String secondText, long secondLong, String thirdText, byte[] firstBytes, byte[] secondBytes, List items, int secondInt, byte[] thirdBytes, CompositeRequest request, int thirdInt, int fourthInt, String fourthText) {
        this.firstLong = firstLong;
        this.firstText = firstText;
        this.firstInt = firstInt;
        this.secondText = secondText;
        this.secondLong = secondLong;
        this.thirdText = thirdText;
        this.firstBytes = firstBytes;
        this.secondBytes = secondBytes;
        this.items = items;
        this.secondInt = secondInt;
        this.thirdBytes = thirdBytes;
        this.request = request;
        this.thirdInt = thirdInt;
        this.fourthInt = fourthInt;
        this.fourthText = fourthText;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PayloadTransferOptions)) {
            return false;
        }
        PayloadTransferOptions other = (PayloadTransferOptions) obj;
        // Arrays are compared by content, items by the list's own equals, which compares elements
        // in order, primitives with ==, and strings and request null-safely with Objects.equal.
        return this.firstLong == other.firstLong
                && com.google.android.gms.common.internal.Objects.equal(this.firstText, other.firstText)
                && this.firstInt == other.firstInt
                && com.google.android.gms.common.internal.Objects.equal(this.secondText, other.secondText)
                && this.secondLong == other.secondLong
                && com.google.android.gms.common.internal.Objects.equal(this.thirdText, other.thirdText)
                && Arrays.equals(this.firstBytes, other.firstBytes)
                && Arrays.equals(this.secondBytes, other.secondBytes)
                && com.google.android.gms.common.internal.Objects.equal(this.items, other.items)
                && this.secondInt == other.secondInt
                && Arrays.equals(this.thirdBytes, other.thirdBytes)
                && com.google.android.gms.common.internal.Objects.equal(this.request, other.request)
                && this.thirdInt == other.thirdInt
                && this.fourthInt == other.fourthInt
                && com.google.android.gms.common.internal.Objects.equal(this.fourthText, other.fourthText);
    }

    @Override
    public final int hashCode() {
        // Each byte array enters by its content hash to agree with equals; items contributes its
        // List hashCode, and any null reference contributes 0.
        return Arrays.hashCode(new Object[]{this.firstLong, this.firstText, this.firstInt, this.secondText, this.secondLong, this.thirdText, Arrays.hashCode(this.firstBytes), Arrays.hashCode(this.secondBytes), this.items, this.secondInt, Arrays.hashCode(this.thirdBytes), this.request, this.thirdInt, this.fourthInt, this.fourthText});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The primitive ids 1, 3, 5, 10, 13 and 14 are always written; any null string, array,
        // list or request is left out because of the false flag.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeLong(parcel, 1, this.firstLong);
        SafeParcelWriter.writeString(parcel, 2, this.firstText, false);
        SafeParcelWriter.writeInt(parcel, 3, this.firstInt);
        SafeParcelWriter.writeString(parcel, 4, this.secondText, false);
        SafeParcelWriter.writeLong(parcel, 5, this.secondLong);
        SafeParcelWriter.writeString(parcel, 6, this.thirdText, false);
        SafeParcelWriter.writeByteArray(parcel, 7, this.firstBytes, false);
        SafeParcelWriter.writeByteArray(parcel, 8, this.secondBytes, false);
        // writeTypedList writes the element count and then each element through its own parcel
        // form, under the single id 9.
        SafeParcelWriter.writeTypedList(parcel, 9, this.items, false);
        SafeParcelWriter.writeInt(parcel, 10, this.secondInt);
        SafeParcelWriter.writeByteArray(parcel, 11, this.thirdBytes, false);
        // request is nested as a CompositeRequest with its own header and the caller's flags i.
        SafeParcelWriter.writeParcelable(parcel, 12, this.request, i, false);
        SafeParcelWriter.writeInt(parcel, 13, this.thirdInt);
        SafeParcelWriter.writeInt(parcel, 14, this.fourthInt);
        SafeParcelWriter.writeString(parcel, 15, this.fourthText, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
