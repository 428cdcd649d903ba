// Stands in for play-services-nearby (not served): the options/extras parcel carried by many Nearby connection parcels.
package com.google.android.gms.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class zzo extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzo> CREATOR = new Parcelable.Creator<zzo>() {
        @Override
        public zzo createFromParcel(Parcel in) {
            SafeParcels.skipObject(in);
            return new zzo();
        }

        @Override
        public zzo[] newArray(int size) {
            return new zzo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        SafeParcels.writeEmptyObject(out);
    }
}
