/*
 * One-argument function whose kind selects what it computes. Kind 13 gives, for a location fix,
 * the magnetic declination in degrees at that place and time: the navigation tracker adds it to
 * the compass heading to get the true heading. Other kinds are added by the jobs that use them.
 */
package app.discovery;

import android.hardware.GeomagneticField;

import kotlin.jvm.functions.Function1;

public final class HexFormatter implements Function1 {
    public final int kind;

    public HexFormatter(int kind) {
        this.kind = kind;
    }

    /** The tracker's name for kind 13. */
    public final Object headingFor(SeekerFix fix) {
        return invoke(fix);
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 13: {
                SeekerFix fix = (SeekerFix) value;
                // A fix without altitude is taken at sea level.
                float altitude = fix.altitude != null ? fix.altitude.floatValue() : 0.0f;
                GeomagneticField field = new GeomagneticField((float) fix.latitude, (float) fix.longitude, altitude, System.currentTimeMillis());
                return Double.valueOf(field.getDeclination());
            }
            case 8:
                // Syncs a revocation marker or directory descriptor to storage.
                try {
                    android.system.Os.fsync((java.io.FileDescriptor) value);
                } catch (android.system.ErrnoException e) {
                    throw new IllegalStateException(e);
                }
                return kotlin.Unit.INSTANCE;
            case 3:
                // The outcome of a hotspot close that nobody waits for.
                return kotlin.Unit.INSTANCE;
            case 4:
                // One address byte as two lowercase hex digits.
                return String.format("%02x", ((Byte) value).byteValue() & 0xff);
            case 0:
                // Opens the described APK for InstalledAppProvider's reads.
                try {
                    return new ApkReader(new java.io.FileInputStream(((InstalledPackageDescriptor) value).path));
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            case 1:
                // One digest byte as two lowercase hex digits (the APK signer's SHA-256).
                return String.format("%02x", ((Byte) value).byteValue() & 0xff);
            case 12:
                // A UWB ranging suspension from the session's peer: the ranging session closes, and its ranging is
                // done (what stopAndRelease awaits after stopRanging).
                ((ChunkCloser) value).closeAll();
                ((kotlinx.coroutines.CompletableDeferred) ((ChunkCloser) value).session.done).complete(kotlin.Unit.INSTANCE);
                return kotlin.Unit.INSTANCE;
            case 14:
                // The outcome of a package-read close that nobody waits for.
                return kotlin.Unit.INSTANCE;
            case 22:
                // The reply of a universal_ble callback to Dart that nobody waits for.
                return kotlin.Unit.INSTANCE;
            default:
                throw new IllegalArgumentException("Unknown HexFormatter kind " + this.kind);
        }
    }
}
