package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.safeparcel.AbstractParcelable;
import app.work.ParcelWriter;

import com.google.android.gms.common.internal.D_2;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

/**
 * Wire form of a connection event, with six fields numbered 1 to 6.
 */
public final class ConnectionParcel extends AbstractParcelable {
    public static final Parcelable.Creator<ConnectionParcel> CREATOR = new NearbyParcelCreator(13);
    public final String endpointId;
    public final PayloadFileParcel strategy;
    public final boolean secure;
    public final int code;
    public final PayloadTransferOptions details;
    public final zzo options;

    public ConnectionParcel(String endpointId, PayloadFileParcel strategy, boolean secure, int code, PayloadTransferOptions details, zzo options) {
        this.endpointId = endpointId;
        this.strategy = strategy;
        this.secure = secure;
        this.code = code;
        this.details = details;
        this.options = options;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof ConnectionParcel) {
            ConnectionParcel parcel = (ConnectionParcel)object;
            return D_2.i(this.endpointId, parcel.endpointId) && D_2.i(this.strategy, parcel.strategy) && D_2.i(this.secure, parcel.secure) && D_2.i(this.code, parcel.code) && D_2.i(this.details, parcel.details) && D_2.i(this.options, parcel.options);
        }
        return false;
    }

    public final int hashCode() {
        // Primitive fields are boxed into the array, and equals covers the same six fields.
        return Arrays.hashCode(new Object[]{this.endpointId, this.strategy, this.secure, this.code, this.details, this.options});
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(20293, parcel);
        ParcelWriter.writeString(parcel, 1, this.endpointId);
        ParcelWriter.writeParcelable(parcel, 2, this.strategy, flags);
        ParcelWriter.writeHeader(parcel, 3, 4);
        // The boolean goes out as an int, 1 for true and 0 for false, behind a 4-byte header.
        parcel.writeInt(this.secure ? 1 : 0);
        ParcelWriter.writeHeader(parcel, 4, 4);
        // code also gets a hand-written 4-byte header. Fields 2, 5 and 6 are nested parcelables
        // that receive flags.
        parcel.writeInt(this.code);
        ParcelWriter.writeParcelable(parcel, 5, this.details, flags);
        ParcelWriter.writeParcelable(parcel, 6, this.options, flags);
        ParcelWriter.finishObjectHeader(start, parcel);
    }
}
