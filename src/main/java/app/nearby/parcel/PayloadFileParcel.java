/*
 * Wire form of a payload: fourteen fields at ids 1 to 14, as NearbyParcelCreator(18) reads them.
 * fileSize is -1 when the parcel does not carry it.
 */
package app.nearby.parcel;

import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

/**
 * Fields are public, mutable and start at zero, false or null, except fileSize; equals and
 * hashCode cover all fourteen.
 */
public final class PayloadFileParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PayloadFileParcel> CREATOR = new NearbyParcelCreator(18);
    public long id;
    public int type;
    public byte[] bytes;
    public ParcelFileDescriptor fileDescriptor;
    public String filePath;
    /**
     * Field id 6; writeLong always sends it, so a size never set reaches the reader as -1 rather
     * than 0.
     */
    public long fileSize = -1L;
    public ParcelFileDescriptor outputDescriptor;
    public Uri uri;
    public long offset;
    public boolean isPartial;
    /**
     * Field id 11, written as a nested object with its own header inside this one.
     */
    public PayloadDataParcel payloadData;
    public long length;
    public String name;
    public String identifier;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PayloadFileParcel)) {
            return false;
        }
        PayloadFileParcel other = (PayloadFileParcel) obj;
        // bytes is compared by contents; the descriptors, uri and payloadData rely on their own
        // equals through Objects.equal, which also treats two nulls as equal.
        return this.id == other.id && this.type == other.type && Arrays.equals(this.bytes, other.bytes)
                && Objects.equal(this.fileDescriptor, other.fileDescriptor) && Objects.equal(this.filePath, other.filePath)
                && this.fileSize == other.fileSize && Objects.equal(this.outputDescriptor, other.outputDescriptor)
                && Objects.equal(this.uri, other.uri) && this.offset == other.offset && this.isPartial == other.isPartial
                && Objects.equal(this.payloadData, other.payloadData) && this.length == other.length
                && Objects.equal(this.name, other.name) && Objects.equal(this.identifier, other.identifier);
    }

    @Override
    public final int hashCode() {
        // bytes enters as Arrays.hashCode to agree with the content comparison above; the longs,
        // int and boolean are boxed.
        return Arrays.hashCode(new Object[]{this.id, this.type, Arrays.hashCode(this.bytes), this.fileDescriptor, this.filePath, this.fileSize, this.outputDescriptor, this.uri, this.offset, this.isPartial, this.payloadData, this.length, this.name, this.identifier});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Ids 1 to 14 follow field order; the longs, int and boolean are always written, while
        // null arrays, strings and parcelables are left out because of the false flag.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeLong(parcel, 1, this.id);
        SafeParcelWriter.writeInt(parcel, 2, this.type);
        SafeParcelWriter.writeByteArray(parcel, 3, this.bytes, false);
        // Descriptors and the uri are written with the caller's flags i, which each nested
        // parcelable receives unchanged.
        SafeParcelWriter.writeParcelable(parcel, 4, this.fileDescriptor, i, false);
        SafeParcelWriter.writeString(parcel, 5, this.filePath, false);
        SafeParcelWriter.writeLong(parcel, 6, this.fileSize);
        SafeParcelWriter.writeParcelable(parcel, 7, this.outputDescriptor, i, false);
        SafeParcelWriter.writeParcelable(parcel, 8, this.uri, i, false);
        SafeParcelWriter.writeLong(parcel, 9, this.offset);
        SafeParcelWriter.writeBoolean(parcel, 10, this.isPartial);
        SafeParcelWriter.writeParcelable(parcel, 11, this.payloadData, i, false);
        SafeParcelWriter.writeLong(parcel, 12, this.length);
        SafeParcelWriter.writeString(parcel, 13, this.name, false);
        SafeParcelWriter.writeString(parcel, 14, this.identifier, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
