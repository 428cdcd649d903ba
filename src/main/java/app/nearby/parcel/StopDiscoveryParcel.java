/*
 * A stop-discovery request; it carries no field.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class StopDiscoveryParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<StopDiscoveryParcel> CREATOR = new NearbyParcelCreator(25);

    @Override
    public final boolean equals(Object obj) {
        // With no fields, any two instances are equal; a null or a different type fails the
        // instanceof test.
        return obj instanceof StopDiscoveryParcel;
    }

    @Override
    public final int hashCode() {
        // The class's hash is shared by every instance, matching the type-only equals.
        return StopDiscoveryParcel.class.hashCode();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Only the header is written, so the reader sees an empty but well-formed object.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
