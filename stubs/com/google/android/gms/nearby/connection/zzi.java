// Stands in for play-services-nearby (not served): an element of the lists at fields 5-7 of a Nearby parcel.
package com.google.android.gms.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class zzi extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzi> CREATOR = new Parcelable.Creator<zzi>() {
        @Override
        public zzi createFromParcel(Parcel in) {
            SafeParcels.skipObject(in);
            return new zzi();
        }

        @Override
        public zzi[] newArray(int size) {
            return new zzi[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        SafeParcels.writeEmptyObject(out);
    }
}
