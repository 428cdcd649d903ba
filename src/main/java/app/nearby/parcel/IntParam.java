/*
 * Wraps a single int device type as a parcelable value with value equality and a one-field parcel
 * form.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import app.util.HashUtil;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Objects;

public final class IntParam extends AbstractSafeParcelable {
    public static final Parcelable.Creator<IntParam> CREATOR = new ParcelCreator(2);
    public final int deviceType;

    public IntParam(int i) {
        this.deviceType = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IntParam) {
            return this.deviceType == ((IntParam) obj).deviceType;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The constant 22 is hashed together with the value, so the result differs from hashing
        // the int alone.
        return Objects.hash(new Object[]{22, Integer.valueOf(this.deviceType)});
    }

    @Override
    public final String toString() {
        return HashUtil.concat(this.deviceType, "DataElement<type: DeviceType, value: ", ">");
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Writes the int as field 1 under a four-byte header, between beginObjectHeader and
        // finishObjectHeader.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1,
                this.deviceType);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
