package app.nearby.parcel;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the arguments of an incoming binder call: a typed object behind its presence flag, and
 * the check that the call carried nothing more.
 */
public final class ParcelReader {
    private ParcelReader() {
    }

    /** Reads the presence int; a nonzero one is followed by the object, which creator builds. */
    public static Object readTyped(Parcel parcel, Parcelable.Creator creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }

    /** Fails the call when bytes are left unread, as a caller with another layout would leave. */
    public static void checkFullyRead(Parcel parcel) {
        int remaining = parcel.dataAvail();
        if (remaining > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + remaining);
        }
    }
}
