/*
 * A start-discovery request: result listener (id 1), discovery callback (id 2), service id
 * (id 3), a timestamp (id 4), the options (id 5) and the discovery listener (id 6), as
 * NearbyParcelCreator(23) reads them.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.connection.DiscoveryOptions;

import java.util.Arrays;

public final class StartDiscoveryParcel extends AbstractSafeParcelable {
    /**
     * Reading goes through NearbyParcelCreator with 23, so the ids it reads must stay in step with
     * the ids writeToParcel writes below; renumbering a field here means changing it on both
     * sides.
     */
    public static final Parcelable.Creator<StartDiscoveryParcel> CREATOR = new NearbyParcelCreator(23);
    /** Field id 1. */
    public ResultListener resultListener;
    /** Field id 2. */
    public DiscoveryCallbackProxy discoveryCallback;
    /** Field id 3. */
    public String serviceId;
    /** Field id 4. */
    public long timestamp;
    /** Field id 5. */
    public DiscoveryOptions discoveryOptions;
    /** Field id 6. */
    public DiscoveryListener discoveryListener;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StartDiscoveryParcel)) {
            return false;
        }
        StartDiscoveryParcel other = (StartDiscoveryParcel) obj;
        // Objects.equal treats two null fields as equal and otherwise defers to each field's own
        // equals; the timestamp is compared by value, so two requests differing only in timestamp
        // are unequal.
        return Objects.equal(this.resultListener, other.resultListener)
                && Objects.equal(this.discoveryCallback, other.discoveryCallback)
                && Objects.equal(this.serviceId, other.serviceId)
                && this.timestamp == other.timestamp
                && Objects.equal(this.discoveryOptions, other.discoveryOptions)
                && Objects.equal(this.discoveryListener, other.discoveryListener);
    }

    @Override
    public final int hashCode() {
        // The same six fields as equals, so equal requests hash alike; the long timestamp is boxed
        // into the array and null fields count as 0 in Arrays.hashCode.
        return Arrays.hashCode(new Object[]{this.resultListener, this.discoveryCallback, this.serviceId, this.timestamp, this.discoveryOptions, this.discoveryListener});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The returned position is what finishObjectHeader needs to fill in the object's length,
        // so every field write must sit between these two calls.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // A listener is sent as its binder; with the last argument false, a null listener leaves
        // field 1 out of the parcel instead of writing a null entry.
        SafeParcelWriter.writeIBinder(parcel, 1, this.resultListener == null ? null : this.resultListener.asBinder(), false);
        SafeParcelWriter.writeIBinder(parcel, 2, this.discoveryCallback == null ? null : this.discoveryCallback.asBinder(), false);
        SafeParcelWriter.writeString(parcel, 3, this.serviceId, false);
        SafeParcelWriter.writeLong(parcel, 4, this.timestamp);
        // The options are written as a nested parcelable, passing on the caller's flags i; a null
        // value is left out as with the binders.
        SafeParcelWriter.writeParcelable(parcel, 5, this.discoveryOptions, i, false);
        SafeParcelWriter.writeIBinder(parcel, 6, this.discoveryListener == null ? null : this.discoveryListener.asBinder(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
