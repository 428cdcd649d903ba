/*
 * A version code (id 1000) and two strings (ids 3 and 6), in constructor order as
 * NearbyParcelCreator(28) reads them.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class BandwidthParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<BandwidthParcel> CREATOR = new NearbyParcelCreator(28);
    /** Field id 1000. */
    public int versionCode;
    /** Field id 3. */
    public String firstText;
    /** Field id 6. */
    public String secondText;

    public BandwidthParcel(int versionCode, String firstText, String secondText) {
        this.versionCode = versionCode;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    /**
     * Equal when the version codes match and both strings are equal by Objects.equal, where two
     * null strings count as equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BandwidthParcel)) {
            return false;
        }
        BandwidthParcel other = (BandwidthParcel) obj;
        return this.versionCode == other.versionCode
                && Objects.equal(this.firstText, other.firstText)
                && Objects.equal(this.secondText, other.secondText);
    }

    @Override
    public final int hashCode() {
        // Hashes the boxed version code and both strings in the order equals checks them; for
        // version 1 and two null strings the result is ((31 + 1) * 31 + 0) * 31 + 0 = 30752.
        return Arrays.hashCode(new Object[]{this.versionCode, this.firstText, this.secondText});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Begins the object header; its returned position is handed to finishObjectHeader, which
        // fills in the length once every field is written.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // A null string is skipped rather than written, since writeNull is false.
        SafeParcelWriter.writeString(parcel, 3, this.firstText, false);
        SafeParcelWriter.writeString(parcel, 6, this.secondText, false);
        // The version code goes last even though its id is the highest; a safe-parcel reader finds
        // each field by its id, so the order of fields in the parcel does not change what is read.
        SafeParcelWriter.writeInt(parcel, 1000, this.versionCode);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
