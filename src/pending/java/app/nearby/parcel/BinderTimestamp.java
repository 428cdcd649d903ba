package app.nearby.parcel;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import app.work.ParcelWriter;
import app.base.AbstractParcelable;

import com.google.android.gms.common.internal.D_2;

import java.util.Arrays;

/**
 * Parcelable pairing an optional binder with a long. Both fields take part in equals and hashCode.
 */
public final class BinderTimestamp extends AbstractParcelable {
    public static final Parcelable.Creator<BinderTimestamp> CREATOR = new NearbyParcelCreator(3);
    public RemoteHandle binder;
    public long timestamp;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof BinderTimestamp) {
            BinderTimestamp binderTimestamp = (BinderTimestamp) obj;
            if (D_2.i(this.binder, binderTimestamp.binder)) {
                if (D_2.i(Long.valueOf(this.timestamp), Long.valueOf(binderTimestamp.timestamp))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.binder, Long.valueOf(this.timestamp)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int e0 = ParcelWriter.beginObject(20293, parcel);
        IInterface iInterface = this.binder;
        // A null binder is written as a null binder entry, so this field may be unset.
        ParcelWriter.writeBinder(parcel, 1, iInterface == null ? null : iInterface.asBinder());
        long j4 = this.timestamp;
        // The header size 8 matches the eight bytes writeLong writes. Change both together if the
        // type changes.
        ParcelWriter.writeHeader(parcel, 2, 8);
        parcel.writeLong(j4);
        ParcelWriter.finishObject(e0, parcel);
    }
}
