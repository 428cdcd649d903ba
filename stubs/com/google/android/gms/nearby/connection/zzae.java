// Stands in for play-services-nearby (not served): an element of the lists at fields 5-7 of a Nearby parcel.
package com.google.android.gms.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class zzae extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzae> CREATOR = new Parcelable.Creator<zzae>() {
        @Override
        public zzae createFromParcel(Parcel in) {
            SafeParcels.skipObject(in);
            return new zzae();
        }

        @Override
        public zzae[] newArray(int size) {
            return new zzae[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        SafeParcels.writeEmptyObject(out);
    }
}
