package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.work.ParcelWriter;

import com.google.android.gms.common.internal.D_2;

import java.util.Arrays;

import parcels.AbstractParcelable;

/**
 * Field ids are mode 1, interval 2, channel 3; MultiParcelCreator(1) reads them by the same ids,
 * and a field missing from the parcel comes back as 0.
 */
public final class UwbSettingsParcel extends AbstractParcelable {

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
            if (D_2.i(Integer.valueOf(this.mode), Integer.valueOf(other.mode)) && D_2.i(Integer.valueOf(this.interval), Integer.valueOf(other.interval)) && D_2.i(Integer.valueOf(this.channel), Integer.valueOf(other.channel))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Same three fields, in the same order, as equals.
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.mode), Integer.valueOf(this.interval), Integer.valueOf(this.channel)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int n = ParcelWriter.beginObjectHeader(20293, parcel);
        int n2 = this.mode;
        // Each int gets a header declaring 4 bytes; changing an id here without changing the
        // reader silently swaps values.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(n2);
        int n3 = this.interval;
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(n3);
        int n4 = this.channel;
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(n4);
        ParcelWriter.finishObjectHeader(n, parcel);
    }


    public static final Parcelable.Creator<UwbSettingsParcel> CREATOR = new MultiParcelCreator(1);
}
