/*
 * A ranging start request: the result listener (binder, id 1), the SessionOptions (id 2)
 * and the IRangingSessionCallback binder (id 3), as ParcelCreator kind 27 reads them.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class SessionCallbackRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SessionCallbackRequest> CREATOR = new ParcelCreator(27);
    /** Field id 1. */
    public ResultListenerInterface k;
    /** Field id 2. */
    public SessionOptions l;
    /** Field id 3. */
    public EndpointDiscoveryInterface m;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionCallbackRequest)) {
            return false;
        }
        SessionCallbackRequest other = (SessionCallbackRequest) obj;
        // The two binders compare through their interface objects' equals and the options by
        // value, all null-safe.
        return Objects.equal(this.k, other.k)
                && Objects.equal(this.l, other.l)
                && Objects.equal(this.m, other.m);
    }

    @Override
    public final int hashCode() {
        // Each of the three fields contributes its hash, or 0 when it is null.
        return Arrays.hashCode(new Object[]{this.k, this.l, this.m});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // The result listener goes out as a raw binder, and the null guard keeps a missing
        // listener from calling asBinder.
        SafeParcelWriter.writeIBinder(parcel, 1, this.k == null ? null : this.k.asBinder(), false);
        // SessionOptions writes itself inside this header with the same flags and is left out when
        // null.
        SafeParcelWriter.writeParcelable(parcel, 2, this.l, i, false);
        // The session callback at id 3 is written the same way as id 1, binder or nothing.
        SafeParcelWriter.writeIBinder(parcel, 3, this.m == null ? null : this.m.asBinder(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
