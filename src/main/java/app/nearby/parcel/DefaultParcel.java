/*
 * A version code (id 1000), an int (id 1), a flag (id 3) and bytes (id 2), in constructor
 * order as the default kind of NearbyParcelCreator reads them (29 is the first kind past its
 * numbered layouts).
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class DefaultParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<DefaultParcel> CREATOR = new NearbyParcelCreator(29);
    /** Field id 1000. */
    public int versionCode;
    /** Field id 1. */
    public int value;
    /** Field id 3. */
    public boolean flag;
    /** Field id 2. */
    public byte[] bytes;

    public DefaultParcel(int versionCode, int value, boolean flag, byte[] bytes) {
        this.versionCode = versionCode;
        this.value = value;
        this.flag = flag;
        this.bytes = bytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DefaultParcel)) {
            return false;
        }
        DefaultParcel other = (DefaultParcel) obj;
        return this.versionCode == other.versionCode
                && this.value == other.value
                && this.flag == other.flag
                && Arrays.equals(this.bytes, other.bytes);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.versionCode, this.value, this.flag, Arrays.hashCode(this.bytes)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.value);
        SafeParcelWriter.writeByteArray(parcel, 2, this.bytes, false);
        SafeParcelWriter.writeBoolean(parcel, 3, this.flag);
        SafeParcelWriter.writeInt(parcel, 1000, this.versionCode);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
