// Stands in for play-services-nearby (not served): the options of an advertising request.
package com.google.android.gms.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * This stub skips every field it reads and writes none, unlike the library's class, which carries
 * its options such as the strategy.
 */
public final class AdvertisingOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AdvertisingOptions> CREATOR = new Parcelable.Creator<AdvertisingOptions>() {
        @Override
        public AdvertisingOptions createFromParcel(Parcel in) {
            SafeParcels.skipObject(in);
            return new AdvertisingOptions();
        }

        @Override
        public AdvertisingOptions[] newArray(int size) {
            return new AdvertisingOptions[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        SafeParcels.writeEmptyObject(out);
    }
}
