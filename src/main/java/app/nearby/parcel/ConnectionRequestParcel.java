/*
 * Serializes a connection request as a safe parcel: a result-listener binder, a name, an int of
 * flags, payload transfer options and an options object go out as fields 1 to 5 in that order. The
 * IBinder constructor turns a raw binder into a RemoteHandle before storing it, and writeToParcel
 * turns it back into a binder with asBinder. equals and hashCode cover the same five fields.
 */
package app.nearby.parcel;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

public final class ConnectionRequestParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConnectionRequestParcel> CREATOR = new NearbyParcelCreator(19);
    public final int flags;
    public RemoteHandle resultListener;
    public String name;
    public PayloadTransferOptions payloadConfig;
    public zzo options;

    /**
     * Empty instance meant to be filled field by field; flags must be set here because it is
     * final, and the other fields stay null.
     */
    public ConnectionRequestParcel() {
        flags = 0;
    }

    public ConnectionRequestParcel(IBinder iBinder, String str, int i, PayloadTransferOptions payloadTransferOptions, zzo options) {
        super();
        RemoteHandle remoteHandle = null;
        // A null binder leaves resultListener null, and writeToParcel then leaves field 1 out.
        if (iBinder != null) {
            // queryLocalInterface yields the same-process object registered under this descriptor,
            // or null for a remote binder, so a remote binder falls through to the proxy wrapper.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.nearby.internal.connection.IResultListener");
            if (queryLocalInterface instanceof RemoteHandle) {
                remoteHandle = (RemoteHandle) queryLocalInterface;
            } else {
                remoteHandle = new ResultListenerProxy(iBinder);
            }
        }
        this.resultListener = remoteHandle;
        this.name = str;
        this.flags = i;
        this.payloadConfig = payloadTransferOptions;
        this.options = options;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Null or any other type maps to null here, so the method returns false.
        ConnectionRequestParcel connectionRequestParcel = (ConnectionRequestParcel) (obj instanceof ConnectionRequestParcel ? obj : null);
        return connectionRequestParcel != null && com.google.android.gms.common.internal.Objects.equal(this.resultListener, connectionRequestParcel.resultListener) && com.google.android.gms.common.internal.Objects.equal(this.name, connectionRequestParcel.name) && com.google.android.gms.common.internal.Objects.equal(this.flags, connectionRequestParcel.flags) && com.google.android.gms.common.internal.Objects.equal(this.payloadConfig, connectionRequestParcel.payloadConfig) && com.google.android.gms.common.internal.Objects.equal(this.options, connectionRequestParcel.options);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.resultListener, this.name, Integer.valueOf(this.flags), this.payloadConfig, this.options});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int beginHeader = SafeParcelWriter.beginObjectHeader(parcel);
        // Only the binder travels, not the Java object; passing false as the last argument means
        // null fields are left out of the parcel instead of being written as null.
        IInterface iInterface = this.resultListener;
        SafeParcelWriter.writeIBinder(parcel, 1, iInterface == null ? null : iInterface.asBinder(), false);
        SafeParcelWriter.writeString(parcel, 2, this.name, false);
        // The int goes out as a field 3 header declaring 4 bytes, then the value.
        SafeParcelWriter.writeInt(parcel, 3,
                this.flags);
        SafeParcelWriter.writeParcelable(parcel, 4, this.payloadConfig, i, false);
        SafeParcelWriter.writeParcelable(parcel, 5, this.options, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginHeader);
    }
}
