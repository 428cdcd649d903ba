/*
 * A start-advertising request: result listener (id 1), advertising callback (id 2), endpoint
 * name (id 3), service id (id 4), a timestamp (id 5), the options (id 6), the connection
 * lifecycle listener (id 7) and bytes (id 8), as NearbyParcelCreator(22) reads them.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.connection.AdvertisingOptions;

import java.util.Arrays;

/**
 * No constructor is declared, so instances start with every field null, 0 or false until assigned.
 */
public final class StartAdvertisingParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<StartAdvertisingParcel> CREATOR = new NearbyParcelCreator(22);
    /** Field id 1. */
    public StartAdvertisingResultCallback resultCallback;
    /** Field id 2. */
    public ObserverProxy advertisingCallback;
    /** Field id 3. */
    public String endpointName;
    /** Field id 4. */
    public String serviceId;
    /** Field id 5. */
    public long timestamp;
    /** Field id 6. */
    public AdvertisingOptions advertisingOptions;
    /** Field id 7. */
    public ConnectionLifecycleListener lifecycleListener;
    /** Field id 8. */
    public byte[] bytes;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StartAdvertisingParcel)) {
            return false;
        }
        StartAdvertisingParcel other = (StartAdvertisingParcel) obj;
        // The three listener objects and the options compare through their own equals, the strings
        // by content, the timestamp with == and the bytes by content; nulls match only nulls.
        return Objects.equal(this.resultCallback, other.resultCallback)
                && Objects.equal(this.advertisingCallback, other.advertisingCallback)
                && Objects.equal(this.endpointName, other.endpointName)
                && Objects.equal(this.serviceId, other.serviceId)
                && this.timestamp == other.timestamp
                && Objects.equal(this.advertisingOptions, other.advertisingOptions)
                && Objects.equal(this.lifecycleListener, other.lifecycleListener)
                && Arrays.equals(this.bytes, other.bytes);
    }

    @Override
    public final int hashCode() {
        // The byte array enters as its content hash and the other fields by their own hashCodes,
        // keeping the hash consistent with equals.
        return Arrays.hashCode(new Object[]{this.resultCallback, this.advertisingCallback, this.endpointName, this.serviceId, this.timestamp, this.advertisingOptions, this.lifecycleListener, Arrays.hashCode(this.bytes)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The header position is kept until finishObjectHeader, which writes the size of all eight
        // fields into it.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Each of the three callbacks, here and at ids 2 and 7, is sent as its binder, and the
        // null guard avoids calling asBinder on a missing one.
        SafeParcelWriter.writeIBinder(parcel, 1, this.resultCallback == null ? null : this.resultCallback.asBinder(), false);
        SafeParcelWriter.writeIBinder(parcel, 2, this.advertisingCallback == null ? null : this.advertisingCallback.asBinder(), false);
        // Strings are written with false, so a null endpoint name or service id is omitted rather
        // than written as a null string.
        SafeParcelWriter.writeString(parcel, 3, this.endpointName, false);
        SafeParcelWriter.writeString(parcel, 4, this.serviceId, false);
        SafeParcelWriter.writeLong(parcel, 5, this.timestamp);
        // The AdvertisingOptions object writes itself as a nested parcelable with the caller's
        // flags, and a null one is left out.
        SafeParcelWriter.writeParcelable(parcel, 6, this.advertisingOptions, i, false);
        SafeParcelWriter.writeIBinder(parcel, 7, this.lifecycleListener == null ? null : this.lifecycleListener.asBinder(), false);
        // The trailing byte array at id 8 is dropped when null.
        SafeParcelWriter.writeByteArray(parcel, 8, this.bytes, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
