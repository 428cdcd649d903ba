// Stands in for play-services-nearby (not served): the endpoint metadata parcel of an endpoint-found event.
package com.google.android.gms.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class zzaa extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzaa> CREATOR = new Parcelable.Creator<zzaa>() {
        @Override
        public zzaa createFromParcel(Parcel in) {
            SafeParcels.skipObject(in);
            return new zzaa();
        }

        @Override
        public zzaa[] newArray(int size) {
            return new zzaa[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        SafeParcels.writeEmptyObject(out);
    }
}
