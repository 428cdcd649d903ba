package app.nearby.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes the arguments of an outgoing binder call (a typed object behind its presence flag), and
 * closes the read of an incoming one. The three write names are one write.
 */
public final class FragmentWriter {
    /** Read by the incoming calls before their arguments; it carries no value of its own. */
    public static final int SENTINEL = 0;

    private FragmentWriter() {
    }

    /** Writes 0 for a null object, else 1 and the object's own parcel form. */
    public static void writeTyped(Parcel parcel, Parcelable parcelable) {
        if (parcelable == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        parcelable.writeToParcel(parcel, 0);
    }

    public static void write(Parcel parcel, Parcelable parcelable) {
        writeTyped(parcel, parcelable);
    }

    public static void putParcelable(Parcel parcel, Parcelable parcelable) {
        writeTyped(parcel, parcelable);
    }

    /** The end of an incoming call's arguments: nothing may be left unread. */
    public static void finishRead(Parcel parcel) {
        ParcelReader.checkFullyRead(parcel);
    }
}
