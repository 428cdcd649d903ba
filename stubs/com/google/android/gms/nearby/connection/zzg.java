// Stands in for play-services-nearby (not served): an element of the lists at fields 5-7 of a Nearby parcel.
package com.google.android.gms.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class zzg extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzg> CREATOR = new Parcelable.Creator<zzg>() {
        @Override
        public zzg createFromParcel(Parcel in) {
            SafeParcels.skipObject(in);
            return new zzg();
        }

        @Override
        public zzg[] newArray(int size) {
            return new zzg[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        SafeParcels.writeEmptyObject(out);
    }
}
