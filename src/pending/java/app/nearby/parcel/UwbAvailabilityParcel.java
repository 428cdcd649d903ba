package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.work.ParcelWriter;

import com.google.android.gms.common.internal.D_2;

import java.util.Arrays;

import parcels.AbstractParcelable;

/**
 * Carries the observer as binder field 1; MultiParcelCreator(0) rebuilds it from that binder.
 */
public final class UwbAvailabilityParcel extends AbstractParcelable {

    public HandshakeResult observer;


    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof UwbAvailabilityParcel) {
            UwbAvailabilityParcel other = (UwbAvailabilityParcel) obj;
            return D_2.i(observer, other.observer);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{observer});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int n = ParcelWriter.beginObjectHeader(20293, parcel);
        // Throws NullPointerException if observer was never set, since asBinder is called
        // unconditionally.
        ParcelWriter.writeIBinder(parcel, 1, observer.asBinder());
        ParcelWriter.finishObjectHeader(n, parcel);
    }


    public static final Parcelable.Creator<UwbAvailabilityParcel> CREATOR = new MultiParcelCreator(0);
}
