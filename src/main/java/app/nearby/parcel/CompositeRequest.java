/*
 * Holds an immutable set of request fields and writes them to an Android Parcel as numbered
 * fields: a sequence number, a cast id, a deduplication hint with its enable flag, three lists of
 * connectivity entries, a capability pair and a device type. Equality covers every field and
 * hashing covers all but the hint bytes. Two instances built from the same values therefore
 * compare equal, and toString prints each value for logging.
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class CompositeRequest extends AbstractSafeParcelable {
    /**
     * Deserialization goes through the shared ParcelCreator creator selected by argument 1,
     * while IntParam uses 2 and ItemList uses 3 from the same class.
     */
    public static final Parcelable.Creator<CompositeRequest> CREATOR = new ParcelCreator(1);
    public final List bleGattConnectivityInfo;
    public final List bluetoothConnectivityInfoList;
    public final CastId castId;
    public final FlagPair connectivityCapability;
    public final byte[] deduplicationHint;
    public final boolean deduplicationHintEnabled;
    public final IntParam deviceType;
    public final ConfigParam sequenceNumber;
    public final List wifiLanConnectivityInfoList;

    /**
     * Stores every argument by reference, with no copying or null checks, so a caller that later
     * changes the array or lists changes this request too.
     */
    public CompositeRequest(ConfigParam configParam, CastId castId, byte[] bArr, boolean z, ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3, FlagPair flagPair, IntParam intParam) {
        this.sequenceNumber = configParam;
        this.castId = castId;
        this.deduplicationHint = bArr;
        this.deduplicationHintEnabled = z;
        this.bleGattConnectivityInfo = arrayList;
        this.wifiLanConnectivityInfoList = arrayList2;
        this.bluetoothConnectivityInfoList = arrayList3;
        this.connectivityCapability = flagPair;
        this.deviceType = intParam;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof CompositeRequest) {
            CompositeRequest dataElementCollectionWithMetadata = (CompositeRequest) obj;
            // Fields are compared pairwise through Objects.equal, except the byte array. The array
            // uses Arrays.equals, so two hints with the same bytes count as equal even when they
            // are different array instances.
            if (Objects.equal(this.sequenceNumber, dataElementCollectionWithMetadata.sequenceNumber) && Objects.equal(this.castId, dataElementCollectionWithMetadata.castId) && Arrays.equals(this.deduplicationHint, dataElementCollectionWithMetadata.deduplicationHint) && this.deduplicationHintEnabled == dataElementCollectionWithMetadata.deduplicationHintEnabled && Objects.equal(this.bleGattConnectivityInfo, dataElementCollectionWithMetadata.bleGattConnectivityInfo) && Objects.equal(this.wifiLanConnectivityInfoList, dataElementCollectionWithMetadata.wifiLanConnectivityInfoList) && Objects.equal(this.bluetoothConnectivityInfoList, dataElementCollectionWithMetadata.bluetoothConnectivityInfoList) && Objects.equal(this.connectivityCapability, dataElementCollectionWithMetadata.connectivityCapability) && Objects.equal(this.deviceType, dataElementCollectionWithMetadata.deviceType)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hint bytes are left out of the hash, which stays consistent with equals because
        // equal requests share every hashed field and so hash alike.
        return Arrays.hashCode(new Object[]{this.sequenceNumber, this.castId, this.deduplicationHintEnabled, this.bleGattConnectivityInfo, this.wifiLanConnectivityInfoList, this.bluetoothConnectivityInfoList, this.connectivityCapability, this.deviceType});
    }

    @Override
    public final String toString() {
        // Arrays.toString is applied to the hint so its bytes print instead of an array identity
        // string.
        return String.format(Locale.US, "<DataElementCollection: sequenceNumber=%s, castId=%s, deduplicationHint=%s, deduplicationHintEnabled=%s, bleGattConnectivityInfo = %s, wifiLanConnectivityInfoList = %s, bluetoothConnectivityInfoList = %s, connectivityCapability = %s, deviceType = %s>", new Object[]{this.sequenceNumber, this.castId, Arrays.toString(this.deduplicationHint), Boolean.valueOf(this.deduplicationHintEnabled), this.bleGattConnectivityInfo, this.wifiLanConnectivityInfoList, this.bluetoothConnectivityInfoList, this.connectivityCapability, this.deviceType});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The value returned by beginObjectHeader is passed to finishObjectHeader, so every field
        // write must sit between these two calls.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, this.sequenceNumber, i, false);
        SafeParcelWriter.writeParcelable(parcel, 2, this.castId, i, false);
        SafeParcelWriter.writeByteArray(parcel, 3, this.deduplicationHint, false);
        // Field 4 gets a header announcing four bytes, and the boolean then follows as the int 1
        // or 0.
        SafeParcelWriter.writeBoolean(parcel, 4,
                this.deduplicationHintEnabled);
        // The three lists go out as fields 5, 6 and 7, in the same order the constructor receives
        // them.
        SafeParcelWriter.writeTypedList(parcel, 5, this.bleGattConnectivityInfo, false);
        SafeParcelWriter.writeTypedList(parcel, 6, this.wifiLanConnectivityInfoList, false);
        SafeParcelWriter.writeTypedList(parcel, 7, this.bluetoothConnectivityInfoList, false);
        SafeParcelWriter.writeParcelable(parcel, 8, this.connectivityCapability, i, false);
        SafeParcelWriter.writeParcelable(parcel, 9, this.deviceType, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
