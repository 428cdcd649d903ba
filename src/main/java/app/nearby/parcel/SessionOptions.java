/*
 * UWB session options: thirteen fields at ids 1 to 13 (ints, bytes, the settings parcel,
 * peer devices, the local device, a channel), held in fields k to w in id order, as
 * ParcelCreator kind 22 reads them.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

/**
 * With no constructor, a new instance holds defaults (0, false and null) until its fields are set.
 */
public final class SessionOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SessionOptions> CREATOR = new ParcelCreator(22);
    /** Field id 1. */
    public int k;
    /** Field id 2. */
    public int l;
    /** Field id 3. */
    public byte[] m;
    /** Field id 4. */
    public UwbSettingsParcel n;
    /** Field id 5. */
    public int o;
    /** Field id 6. */
    public DeviceInfo[] p;
    /** Field id 7. */
    public int q;
    /** Field id 8. */
    public byte[] r;
    /** Field id 9. */
    public DeviceInfo s;
    /** Field id 10. */
    public ChannelParam t;
    /** Field id 11. */
    public int u;
    /** Field id 12. */
    public int v;
    /** Field id 13. */
    public boolean w;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionOptions)) {
            return false;
        }
        SessionOptions other = (SessionOptions) obj;
        // Arrays.equals on the DeviceInfo array compares element by element with each device's
        // equals, while the byte arrays compare by content and the settings, local device and
        // channel through null-safe Objects.equal.
        return this.k == other.k
                && this.l == other.l
                && Arrays.equals(this.m, other.m)
                && Objects.equal(this.n, other.n)
                && this.o == other.o
                && Arrays.equals(this.p, other.p)
                && this.q == other.q
                && Arrays.equals(this.r, other.r)
                && Objects.equal(this.s, other.s)
                && Objects.equal(this.t, other.t)
                && this.u == other.u
                && this.v == other.v
                && this.w == other.w;
    }

    @Override
    public final int hashCode() {
        // The byte arrays and the device array are reduced to content hashes, the device array
        // from its elements' hashCodes, before boxing with the other values.
        return Arrays.hashCode(new Object[]{this.k, this.l, Arrays.hashCode(this.m), this.n, this.o, Arrays.hashCode(this.p), this.q, Arrays.hashCode(this.r), this.s, this.t, this.u, this.v, this.w});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The header opened here is closed by finishObjectHeader after all thirteen fields, so the
        // recorded length spans every one of them.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.k);
        SafeParcelWriter.writeInt(parcel, 2, this.l);
        SafeParcelWriter.writeByteArray(parcel, 3, this.m, false);
        // The nested settings and, at ids 9 and 10, the local device and channel each write their
        // own body using the flags i; null values are omitted.
        SafeParcelWriter.writeParcelable(parcel, 4, this.n, i, false);
        SafeParcelWriter.writeInt(parcel, 5, this.o);
        // writeTypedArray writes the peer devices as a typed array of parcelables, and a null
        // array is left out under false.
        SafeParcelWriter.writeTypedArray(parcel, 6, this.p, i, false);
        SafeParcelWriter.writeInt(parcel, 7, this.q);
        SafeParcelWriter.writeByteArray(parcel, 8, this.r, false);
        SafeParcelWriter.writeParcelable(parcel, 9, this.s, i, false);
        SafeParcelWriter.writeParcelable(parcel, 10, this.t, i, false);
        SafeParcelWriter.writeInt(parcel, 11, this.u);
        SafeParcelWriter.writeInt(parcel, 12, this.v);
        // The boolean at id 13 is the last field written, so any new field would take an id after
        // 13 to keep the order.
        SafeParcelWriter.writeBoolean(parcel, 13, this.w);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
