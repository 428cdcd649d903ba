/*
 * Payload bytes that travel in a file descriptor: NearbyParcelCreator(17) reads the descriptor at
 * id 1 and then the bytes from it (an int length, then that many bytes).
 */
package app.nearby.parcel;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.io.Closeable;
import java.io.IOException;

public final class PayloadDataParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PayloadDataParcel> CREATOR = new NearbyParcelCreator(17);
    /** The bytes read from file; empty when no descriptor came. */
    public byte[] payload;
    /** The descriptor the bytes came in; written back as id 1. */
    public ParcelFileDescriptor file;

    /** Closes the stream; a failure to close is ignored, the bytes are already read. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, this.file, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
