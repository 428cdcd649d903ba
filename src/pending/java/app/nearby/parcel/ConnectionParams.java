package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.work.ParcelWriter;

import com.google.android.gms.common.internal.D_2;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

import parcels.AbstractParcelable;

/**
 * Parcelable holding an endpoint name, a status int and two nested parcelables, read back by
 * NearbyParcelCreator(5).
 */
public final class ConnectionParams extends AbstractParcelable {

    public String endpointName;
    public final int status;
    public PayloadTransferOptions data;
    public zzo callback;


    /**
     * Leaves every reference field null; status is final, so it is fixed at 0 here.
     */
    public ConnectionParams() {
        status = 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ConnectionParams) {
            ConnectionParams other = (ConnectionParams) obj;
            if (D_2.i(endpointName, other.endpointName) && D_2.i(status, other.status) && D_2.i(data, other.data) && D_2.i(callback, other.callback)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Covers the same four fields as equals, so equal instances hash alike.
        return Arrays.hashCode(new Object[]{endpointName, Integer.valueOf(status), data, callback});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field ids 1 to 4 must match the ids the creator reads; the returned position is what
        // closes the object below.
        int n = ParcelWriter.beginObjectHeader(20293, parcel);
        ParcelWriter.writeString(parcel, 1, endpointName);
        // Status has no writer helper, so a header declaring 4 bytes precedes the raw int.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.status);
        ParcelWriter.writeParcelable(parcel, 3, data, i);
        ParcelWriter.writeParcelable(parcel, 4, callback, i);
        ParcelWriter.finishObjectHeader(n, parcel);
    }

    public ConnectionParams(String endpointName, int status, PayloadTransferOptions data, zzo callback) {
        this.endpointName = endpointName;
        this.status = status;
        this.data = data;
        this.callback = callback;
    }


    public static final Parcelable.Creator<ConnectionParams> CREATOR = new NearbyParcelCreator(5);
}
