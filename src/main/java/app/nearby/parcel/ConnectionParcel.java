/*
 * Immutable value for a connection event, carrying an endpoint id, three nested parcelables, a
 * boolean and an int code. writeToParcel writes these as six SafeParcelable fields. CREATOR is a
 * NearbyParcelCreator built with selector 13. equals and hashCode cover all six fields, so two
 * instances with equal contents compare equal.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

public final class ConnectionParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConnectionParcel> CREATOR = new NearbyParcelCreator(13);
    public final String endpointId;
    public final PayloadFileParcel strategy;
    public final boolean secure;
    public final int code;
    public final PayloadTransferOptions details;
    public final zzo options;

    public ConnectionParcel(String endpointId, PayloadFileParcel strategy, boolean secure, int code, PayloadTransferOptions details, zzo options) {
        this.endpointId = endpointId;
        this.strategy = strategy;
        this.secure = secure;
        this.code = code;
        this.details = details;
        this.options = options;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof ConnectionParcel) {
            ConnectionParcel parcel = (ConnectionParcel)object;
            // Objects.equal boxes secure and code, so they compare by value; the nested
            // parcelables compare through their own equals.
            return Objects.equal(this.endpointId, parcel.endpointId) && Objects.equal(this.strategy, parcel.strategy) && Objects.equal(this.secure, parcel.secure) && Objects.equal(this.code, parcel.code) && Objects.equal(this.details, parcel.details) && Objects.equal(this.options, parcel.options);
        }
        return false;
    }

    public final int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects get equal hashes.
        return Arrays.hashCode(new Object[]{this.endpointId, this.strategy, this.secure, this.code, this.details, this.options});
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader reserves a size slot and returns its position, and finishObjectHeader
        // fills in the total length, so every field write must sit between them.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Field ids 1 to 6 are what a reader matches each value by. The false argument makes a
        // null value write nothing at all rather than an empty field.
        SafeParcelWriter.writeString(parcel, 1, this.endpointId, false);
        SafeParcelWriter.writeParcelable(parcel, 2, this.strategy, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 3,
                this.secure);
        // code also goes out behind a 4-byte header. Fields 2, 5 and 6 are nested parcelables
        // that receive flags.
        SafeParcelWriter.writeInt(parcel, 4,
                this.code);
        SafeParcelWriter.writeParcelable(parcel, 5, this.details, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 6, this.options, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
