// Stands in for play-services-nearby (not served): the progress of a payload transfer.
package com.google.android.gms.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * This stub skips every field it reads and writes none, unlike the library's class, which carries
 * the payload id, status, total bytes and bytes transferred.
 */
public final class PayloadTransferUpdate extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PayloadTransferUpdate> CREATOR =
            new Parcelable.Creator<PayloadTransferUpdate>() {
                @Override
                public PayloadTransferUpdate createFromParcel(Parcel in) {
                    SafeParcels.skipObject(in);
                    return new PayloadTransferUpdate();
                }

                @Override
                public PayloadTransferUpdate[] newArray(int size) {
                    return new PayloadTransferUpdate[size];
                }
            };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        SafeParcels.writeEmptyObject(out);
    }
}
