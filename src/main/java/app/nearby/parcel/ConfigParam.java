/*
 * Wraps the int sequence number of a data element collection as a parcelable value with value
 * equality and a one-field parcel form.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class ConfigParam extends AbstractSafeParcelable {
    /** ParcelCreator kind 5 reads the int at id 1 back into this class. */
    public static final Parcelable.Creator<ConfigParam> CREATOR = new ParcelCreator(5);
    public final int value;

    public ConfigParam(int value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ConfigParam) {
            return this.value == ((ConfigParam) obj).value;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.value)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.value);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
