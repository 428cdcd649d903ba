package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.D_2;
import com.google.android.gms.nearby.connection.zzo;

import app.work.ParcelWriter;
import app.base.AbstractParcelable;

import java.util.Arrays;

/**
 * Immutable parcel of twelve fields, numbered 1 to 12 on the wire.
 */
public final class ConnectionInfo extends AbstractParcelable {
    public static final Parcelable.Creator<ConnectionInfo> CREATOR = new NearbyParcelCreator(7);
    public final String endpointId;
    public final String endpointName;
    public final String serviceId;
    public final boolean isSecure;
    public final byte[] authToken;
    public final byte[] endpointInfo;
    public final byte[] rawBytes;
    public final boolean isReliable;
    public final int medium;
    public final PayloadTransferOptions mediumInfo;
    public final zzo options;
    public final int role;

    /**
     * The three byte arrays are stored as given, not copied. Changing them afterwards changes
     * equals, hashCode and what gets written.
     */
    public ConnectionInfo(String str, String str2, String str3, boolean isSecure, byte[] bArr, byte[] bArr2, byte[] bArr3, boolean isReliable, int medium, PayloadTransferOptions mediumInfo, zzo options, int role) {
        this.endpointId = str;
        this.endpointName = str2;
        this.serviceId = str3;
        this.isSecure = isSecure;
        this.authToken = bArr;
        this.endpointInfo = bArr2;
        this.rawBytes = bArr3;
        this.isReliable = isReliable;
        this.medium = medium;
        this.mediumInfo = mediumInfo;
        this.options = options;
        this.role = role;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof ConnectionInfo) {
            ConnectionInfo connectionInfo = (ConnectionInfo) obj;
            if (D_2.i(this.endpointId, connectionInfo.endpointId)) {
                if (D_2.i(this.endpointName, connectionInfo.endpointName)) {
                    if (D_2.i(this.serviceId, connectionInfo.serviceId)) {
                        if (D_2.i(Boolean.valueOf(this.isSecure), Boolean.valueOf(connectionInfo.isSecure))) {
                            // Byte arrays are compared by content, so two separate but identical
                            // arrays count as equal.
                            if (Arrays.equals(this.authToken, connectionInfo.authToken)) {
                                if (Arrays.equals(this.endpointInfo, connectionInfo.endpointInfo)) {
                                    if (Arrays.equals(this.rawBytes, connectionInfo.rawBytes)) {
                                        if (D_2.i(Boolean.valueOf(this.isReliable), Boolean.valueOf(connectionInfo.isReliable))) {
                                            if (D_2.i(Integer.valueOf(this.medium), Integer.valueOf(connectionInfo.medium))) {
                                                if (D_2.i(this.mediumInfo, connectionInfo.mediumInfo)) {
                                                    if (D_2.i(options, connectionInfo.options)) {
                                                        if (D_2.i(Integer.valueOf(this.role), Integer.valueOf(connectionInfo.role))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each byte array is hashed with Arrays.hashCode first. Placed straight in the Object
        // array, it would hash by identity and break agreement with equals.
        return Arrays.hashCode(new Object[]{this.endpointId, this.endpointName, this.serviceId, Boolean.valueOf(this.isSecure), Integer.valueOf(Arrays.hashCode(this.authToken)), Integer.valueOf(Arrays.hashCode(this.endpointInfo)), Integer.valueOf(Arrays.hashCode(this.rawBytes)), Boolean.valueOf(this.isReliable), Integer.valueOf(this.medium), this.mediumInfo, this.options, Integer.valueOf(this.role)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int e0 = ParcelWriter.beginObject(20293, parcel);
        ParcelWriter.writeString(parcel, 1, this.endpointId);
        ParcelWriter.writeString(parcel, 2, this.endpointName);
        ParcelWriter.writeString(parcel, 3, this.serviceId);
        boolean z2 = this.isSecure;
        // Booleans go out as an int under a 4-byte header: 1 for true, 0 for false.
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(z2 ? 1 : 0);
        ParcelWriter.writeByteArray(parcel, 5, this.authToken);
        ParcelWriter.writeByteArray(parcel, 6, this.endpointInfo);
        ParcelWriter.writeByteArray(parcel, 7, this.rawBytes);
        boolean z4 = this.isReliable;
        ParcelWriter.writeHeader(parcel, 8, 4);
        parcel.writeInt(z4 ? 1 : 0);
        int i = this.medium;
        ParcelWriter.writeHeader(parcel, 9, 4);
        parcel.writeInt(i);
        ParcelWriter.writeParcelable(parcel, 10, this.mediumInfo, flags);
        // The parameter flags passes through unchanged to both nested parcelables.
        ParcelWriter.writeParcelable(parcel, 11, this.options, flags);
        int i4 = this.role;
        ParcelWriter.writeHeader(parcel, 12, 4);
        parcel.writeInt(i4);
        ParcelWriter.finishObject(e0, parcel);
    }
}
