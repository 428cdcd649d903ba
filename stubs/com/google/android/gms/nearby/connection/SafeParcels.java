// Stands in for play-services-nearby (not served): parcel form of the stand-ins' Parcelables.
package com.google.android.gms.nearby.connection;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** The stand-ins hold no fields: they read one SafeParcelable object, skipping its fields, and write an empty one. */
final class SafeParcels {
    private SafeParcels() {
    }

    static void skipObject(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        while (in.dataPosition() < end) {
            SafeParcelReader.skipUnknownField(in, SafeParcelReader.readHeader(in));
        }
        SafeParcelReader.ensureAtEnd(in, end);
    }

    static void writeEmptyObject(Parcel out) {
        SafeParcelWriter.finishObjectHeader(out, SafeParcelWriter.beginObjectHeader(out));
    }
}
