/*
 * Holds what is reported about a connection attempt to an endpoint and writes it as twelve
 * numbered SafeParcelable fields: ids and names, security and reliability flags, three byte
 * arrays, a medium number, optional extras and a role. The constructor sets every field once, but
 * the byte arrays are kept by reference. equals and hashCode compare and hash the arrays by
 * content. CallbackDispatcher's connection-initiated branch reads the names, flags, endpointInfo,
 * rawBytes and role from it.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.nearby.connection.zzo;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.Arrays;

public final class ConnectionInfo extends AbstractSafeParcelable {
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
     * Arguments map in order: str to endpointId, str2 to endpointName and str3 to serviceId, then
     * bArr, bArr2 and bArr3 to authToken, endpointInfo and rawBytes. Nothing is copied or checked.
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
            if (Objects.equal(this.endpointId, connectionInfo.endpointId)) {
                if (Objects.equal(this.endpointName, connectionInfo.endpointName)) {
                    if (Objects.equal(this.serviceId, connectionInfo.serviceId)) {
                        if (Objects.equal(Boolean.valueOf(this.isSecure), Boolean.valueOf(connectionInfo.isSecure))) {
                            // Arrays.equals compares contents and counts two null arrays as equal,
                            // so a null authToken matches only another null.
                            if (Arrays.equals(this.authToken, connectionInfo.authToken)) {
                                if (Arrays.equals(this.endpointInfo, connectionInfo.endpointInfo)) {
                                    if (Arrays.equals(this.rawBytes, connectionInfo.rawBytes)) {
                                        if (Objects.equal(Boolean.valueOf(this.isReliable), Boolean.valueOf(connectionInfo.isReliable))) {
                                            if (Objects.equal(Integer.valueOf(this.medium), Integer.valueOf(connectionInfo.medium))) {
                                                if (Objects.equal(this.mediumInfo, connectionInfo.mediumInfo)) {
                                                    if (Objects.equal(options, connectionInfo.options)) {
                                                        if (Objects.equal(Integer.valueOf(this.role), Integer.valueOf(connectionInfo.role))) {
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
        // Each array is first reduced to its content hash to match the Arrays.equals checks; a
        // null array contributes 0 and an empty one 1.
        return Arrays.hashCode(new Object[]{this.endpointId, this.endpointName, this.serviceId, Boolean.valueOf(this.isSecure), Integer.valueOf(Arrays.hashCode(this.authToken)), Integer.valueOf(Arrays.hashCode(this.endpointInfo)), Integer.valueOf(Arrays.hashCode(this.rawBytes)), Boolean.valueOf(this.isReliable), Integer.valueOf(this.medium), this.mediumInfo, this.options, Integer.valueOf(this.role)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field ids run 1 to 12 in declaration order, and the id, not the position in the stream,
        // names each value to a SafeParcel reader, so an id must not be reused for another field.
        int e0 = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.endpointId, false);
        SafeParcelWriter.writeString(parcel, 2, this.endpointName, false);
        SafeParcelWriter.writeString(parcel, 3, this.serviceId, false);
        boolean z2 = this.isSecure;
        // Booleans go out as a 4-byte int field, 1 for true and 0 for false.
        SafeParcelWriter.writeBoolean(parcel, 4,
                z2);
        // writeByteArray with writeNull false leaves out a null array entirely, so a reader sees
        // the field as absent, not empty.
        SafeParcelWriter.writeByteArray(parcel, 5, this.authToken, false);
        SafeParcelWriter.writeByteArray(parcel, 6, this.endpointInfo, false);
        SafeParcelWriter.writeByteArray(parcel, 7, this.rawBytes, false);
        boolean z4 = this.isReliable;
        SafeParcelWriter.writeBoolean(parcel, 8,
                z4);
        int i = this.medium;
        SafeParcelWriter.writeInt(parcel, 9,
                i);
        // A null mediumInfo or options is skipped, not written, because writeNull is false.
        SafeParcelWriter.writeParcelable(parcel, 10, this.mediumInfo, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 11, this.options, flags, false);
        int i4 = this.role;
        SafeParcelWriter.writeInt(parcel, 12,
                i4);
        SafeParcelWriter.finishObjectHeader(parcel, e0);
    }
}
