/*
 * Pairs a RemoteHandle with a long timestamp and writes them as SafeParcelable fields 1 and 2.
 * Both fields are public and mutable, and equals and hashCode compare the handle by its own equals
 * and the timestamp by value.
 */
package app.nearby.parcel;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class BinderTimestamp extends AbstractSafeParcelable {
    public static final Parcelable.Creator<BinderTimestamp> CREATOR = new NearbyParcelCreator(3);
    public RemoteHandle binder;
    public long timestamp;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof BinderTimestamp) {
            BinderTimestamp binderTimestamp = (BinderTimestamp) obj;
            if (Objects.equal(this.binder, binderTimestamp.binder)) {
                if (Objects.equal(Long.valueOf(this.timestamp), Long.valueOf(binderTimestamp.timestamp))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Boxes the timestamp so it joins the handle in one Arrays.hashCode call, matching the two
        // fields equals uses.
        return Arrays.hashCode(new Object[]{this.binder, Long.valueOf(this.timestamp)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int e0 = SafeParcelWriter.beginObjectHeader(parcel);
        IInterface iInterface = this.binder;
        // A null handle is accepted here: it goes on as a null IBinder, and with writeNull false
        // the field is left out of the parcel.
        SafeParcelWriter.writeIBinder(parcel, 1, iInterface == null ? null : iInterface.asBinder(), false);
        long j4 = this.timestamp;
        // writeLong declares a header size of 8, the eight bytes of the long that follows; the
        // reader checks that size.
        SafeParcelWriter.writeLong(parcel, 2,
                j4);
        SafeParcelWriter.finishObjectHeader(parcel, e0);
    }
}
