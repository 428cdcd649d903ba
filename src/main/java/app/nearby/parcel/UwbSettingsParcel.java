/*
 * Holds three ints, mode, interval and channel, and writes them as SafeParcel fields 1, 2 and 3.
 * MultiParcelCreator kind 1 reads the same ids back. Fields not present when reading stay 0, and
 * unknown ids are skipped.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class UwbSettingsParcel extends AbstractSafeParcelable {

    public int mode;
    public int interval;
    public int channel;


    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof UwbSettingsParcel) {
            UwbSettingsParcel other = (UwbSettingsParcel) obj;
            // Two instances are equal only when all three ints match. For example, (1, 100, 9) and
            // (1, 100, 8) differ.
            if (Objects.equal(Integer.valueOf(this.mode), Integer.valueOf(other.mode)) && Objects.equal(Integer.valueOf(this.interval), Integer.valueOf(other.interval)) && Objects.equal(Integer.valueOf(this.channel), Integer.valueOf(other.channel))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.mode), Integer.valueOf(this.interval), Integer.valueOf(this.channel)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int n = SafeParcelWriter.beginObjectHeader(parcel);
        // The field ids must match the reader: 1 is mode, 2 is interval, 3 is channel. For
        // example, mode 2, interval 100 and channel 9 arrive back unchanged.
        int n2 = this.mode;
        SafeParcelWriter.writeInt(parcel, 1,
                n2);
        int n3 = this.interval;
        SafeParcelWriter.writeInt(parcel, 2,
                n3);
        int n4 = this.channel;
        SafeParcelWriter.writeInt(parcel, 3,
                n4);
        SafeParcelWriter.finishObjectHeader(parcel, n);
    }


    public static final Parcelable.Creator<UwbSettingsParcel> CREATOR = new MultiParcelCreator(1);
}
