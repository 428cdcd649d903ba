/*
 * Carries a payload for an endpoint (a type number, the raw bytes, an offset and two optional
 * extras) in the SafeParcelable layout under field ids 1 to 6. The fields are fixed at
 * construction, and the byte array is kept by reference, so later changes the caller makes to it
 * show through.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.nearby.connection.zzo;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.Arrays;

public final class PayloadInfo extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PayloadInfo> CREATOR = new NearbyParcelCreator(8);
    public final String endpointId;
    public final int type;
    public final byte[] payload;
    public final int offset;
    public final PayloadTransferOptions extraInfo;
    public final zzo options;

    /**
     * No checks are made; offset is stored without being compared against the length of payload.
     */
    public PayloadInfo(String str, int type, byte[] payload, int offset, PayloadTransferOptions extraInfo, zzo options) {
        this.endpointId = str;
        this.type = type;
        this.payload = payload;
        this.offset = offset;
        this.extraInfo = extraInfo;
        this.options = options;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof PayloadInfo) {
            PayloadInfo payloadInfo = (PayloadInfo) obj;
            if (Objects.equal(this.endpointId, payloadInfo.endpointId)) {
                if (Objects.equal(Integer.valueOf(this.type), Integer.valueOf(payloadInfo.type))) {
                    // Payloads compare by content, so separate arrays holding the same bytes count
                    // as equal.
                    if (Arrays.equals(this.payload, payloadInfo.payload)) {
                        if (Objects.equal(Integer.valueOf(this.offset), Integer.valueOf(payloadInfo.offset))) {
                            if (Objects.equal(this.extraInfo, payloadInfo.extraInfo)) {
                                if (Objects.equal(options, payloadInfo.options)) {
                                    return true;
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
        // The payload enters the hash as its content hash, which keeps hashCode in step with the
        // Arrays.equals check; a null payload contributes 0.
        return Arrays.hashCode(new Object[]{this.endpointId, Integer.valueOf(this.type), Integer.valueOf(Arrays.hashCode(this.payload)), Integer.valueOf(this.offset), this.extraInfo, this.options});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int e0 = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.endpointId, false);
        int i = this.type;
        SafeParcelWriter.writeInt(parcel, 2,
                i);
        // Because writeNull is false, a null payload is left out of the parcel, while an empty
        // array is written with length 0.
        SafeParcelWriter.writeByteArray(parcel, 3, this.payload, false);
        int i4 = this.offset;
        SafeParcelWriter.writeInt(parcel, 4,
                i4);
        SafeParcelWriter.writeParcelable(parcel, 5, this.extraInfo, flags, false);
        // The nested parcelables receive the caller's flags as passed in.
        SafeParcelWriter.writeParcelable(parcel, 6, this.options, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, e0);
    }
}
