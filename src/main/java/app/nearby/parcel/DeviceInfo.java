/*
 * A UWB device: its address, a BytesParam at id 1. MultiParcelCreator builds it under its
 * other name AppPackageReader (its default kind), the only nearby parcel that carries one
 * address; ParcelCreator reads peers and the local device through this CREATOR.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public class DeviceInfo extends AbstractSafeParcelable {
    public static final Parcelable.Creator<DeviceInfo> CREATOR = new MultiParcelCreator(2);
    /** Field id 1. */
    public BytesParam address;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo other = (DeviceInfo) obj;
        return Objects.equal(this.address, other.address);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.address});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, this.address, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
