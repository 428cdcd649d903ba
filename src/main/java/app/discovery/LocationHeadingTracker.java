/*
 * Keeps the latest GPS fix and heading offset, which SensorSampleListener callbacks supply once
 * start has registered listeners through host, and builds a map from them. host's secondary and
 * tertiary slots hold the location and orientation listeners, and its quaternary slot holds the
 * NavigationChannelHandler. clock gives the current time in nanoseconds, the scale of
 * elapsedNanos. A lost permission or a clock behind the fix stops the tracker, and no shown code
 * clears stopped.
 */
package app.discovery;

import android.hardware.Sensor;
import android.os.Looper;

import java.util.Map;

import app.geo.E7Converter;
import app.plugin.core.ComponentHolder;
import app.sqlite.ValueFactory;
import kotlin.collections.MapsKt;
import kotlin.collections.builders.MapBuilder;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/** Tracks GPS fixes and compass heading and builds location snapshots from them. */
public final class LocationHeadingTracker {
    public final ComponentHolder host;
    public final DeferredCall permissions;
    public final ValueFactory clock;
    public final HexFormatter headingSource;
    public final DeferredCall updates;
    public boolean closed;
    public boolean stopped;
    public boolean started;
    public boolean headingRequested;
    public SeekerFix lastFix;
    public Double headingOffset;

    public LocationHeadingTracker(ComponentHolder componentHolder, DeferredCall deferredCall, ValueFactory valueFactory, HexFormatter hexFormatter, DeferredCall deferredCall2) {
        this.host = componentHolder;
        this.permissions = deferredCall;
        this.clock = valueFactory;
        this.headingSource = hexFormatter;
        this.updates = deferredCall2;
    }

    public final boolean isActive() {
        // Permission is asked only while not yet stopped; a denial drops the stored fix and
        // heading so no stale data is reported later.
        if (!this.stopped && !((Boolean) this.permissions.invoke()).booleanValue()) {
            this.stopped = true;
            this.lastFix = null;
            this.headingOffset = null;
        }
        return (this.stopped || this.closed) ? false : true;
    }

    public final Map snapshot() {
        Double d;
        if (!isActive()) return MapsKt.emptyMap();
        SeekerFix seekerFix = this.lastFix;
        if (seekerFix == null) return MapsKt.emptyMap();
        long longValue = ((Number) this.clock.create()).longValue();
        boolean z = false;
        long j = seekerFix.elapsedNanos;
        // A clock reading behind the fix's own time stops the tracker and clears its state instead
        // of reporting a negative age.
        if (longValue < j) {
            this.stopped = true;
            this.lastFix = null;
            this.headingOffset = null;
            return MapsKt.emptyMap();
        }
        long j2 = longValue - j;
        long j3 = 1000000000;
        // Fix age in whole seconds, rounded up.
        long j4 = (j2 / j3) + (j2 % j3 != 0 ? 1 : 0);
        // For example, an age of 1,500,000,000 ns rounds up to 2 s, and exactly 2,000,000,000 ns
        // stays 2; an age above the unsigned 32-bit maximum yields an empty map rather than a
        // truncated value.
        if (j4 > 4294967295L) return MapsKt.emptyMap();
        MapBuilder mapBuilder = new MapBuilder();
        // Only a stored fix whose isValid fails can throw here, since the age range was already
        // checked above.
        if (!seekerFix.isValid() || 0 > j4 || j4 >= 0x100000000L) throw new IllegalStateException("Check failed.");
        MapBuilder mapBuilder2 = new MapBuilder();
        mapBuilder2.put("latitudeE7", E7Converter.toE7(seekerFix.latitude * 10000000));
        mapBuilder2.put("longitudeE7", E7Converter.toE7(seekerFix.longitude * 10000000));
        mapBuilder2.put("fixAgeSeconds", j4);
        Number number = seekerFix.accuracy;
        if (number != null) {
            double doubleValue = number.doubleValue();
            Double d2 = Double.valueOf(doubleValue);
            // Accuracy that is NaN, infinite or negative is left out; otherwise it is rounded up
            // and capped, e.g. 3.2 becomes 4 and 5e9 becomes 4294967295.
            if (!(Math.abs(doubleValue) <= Double.MAX_VALUE) || !(doubleValue >= 0.0d)) {
                d2 = null;
            }
            if (d2 != null) {
                double ceil = Math.ceil(d2.doubleValue());
                if (ceil > 4294967295.0d) {
                    ceil = 4294967295.0d;
                }
                mapBuilder2.put("accuracyMeters", Long.valueOf((long) ceil));
            }
        }
        mapBuilder.put("fix", mapBuilder2.build());
        Double d3 = this.headingOffset;
        // trueHeading appears only once the orientation listener has stored an offset and
        // headingSource gives a finite value for this fix; the sum is folded into 0 up to but
        // excluding 360, e.g. 350 plus 20 gives 10, and -30 plus 0 gives 330.
        if (d3 != null) {
            double doubleValue2 = d3.doubleValue();
            Number headingFor = (Double) this.headingSource.headingFor(seekerFix);
            Double d4 = Double.valueOf(headingFor.doubleValue());
            if (Math.abs(headingFor.doubleValue()) <= Double.MAX_VALUE) {
                z = true;
            }
            if (!z) {
                d4 = null;
            }
            d = d4 != null ? Double.valueOf(((((d4.doubleValue() + doubleValue2) % 360) + 360) % 360)) : null;
        } else {
            d = null;
        }
        if (d != null) mapBuilder.put("trueHeading", d);
        return mapBuilder.build();
    }

    public final void start(boolean z) {
        NavigationChannelHandler nav = (NavigationChannelHandler) this.host.quaternary;
        // start can run only once per tracker: started is set before any listener is registered,
        // so even a start that fails later cannot be repeated.
        if (!isActive() || this.started || this.headingRequested) {
            throw new IllegalStateException("Check failed.");
        }
        this.started = true;
        Function1 locUpdate = new SensorSampleListener(this, 0);
        if (((LocationUpdateListener) this.host.secondary) != null || !nav.hasLocationAccess()) throw new IllegalStateException("Check failed.");
        LocationUpdateListener gpsListener = new LocationUpdateListener(locUpdate, this.host);
        this.host.secondary = gpsListener;
        // GPS updates are requested with no minimum time or distance and are delivered on the main
        // looper.
        nav.locationManager.requestLocationUpdates("gps", 0L, 0.0f, gpsListener, Looper.getMainLooper());
        if (!isActive()) throw new IllegalStateException("Check failed.");
        // Without the heading flag, only location is tracked and headingOffset stays null, so
        // snapshot never includes trueHeading.
        if (!z) return;
        this.headingRequested = true;
        Function1 callback = new SensorSampleListener(this, 1);

        if ((OrientationListener) this.host.tertiary != null) {
            throw new IllegalStateException("Check failed.");
        }
        if (!nav.hasLocationAccess()) throw new IllegalStateException("Check failed.");

        // Rotation vector, or else accelerometer plus magnetic field.
        Sensor sensor = nav.sensorManager.getDefaultSensor(11);
        Sensor sensor2 = nav.sensorManager.getDefaultSensor(1);
        Sensor sensor3 = nav.sensorManager.getDefaultSensor(2);
        // With neither a rotation vector sensor nor both fallback sensors, start returns without
        // an orientation listener; location keeps running and no heading is ever reported.
        if (sensor == null && (sensor2 == null || sensor3 == null)) {
            if (!isActive()) {
                throw new IllegalStateException("Check failed.");
            }
            return;
        }

        float[] fArr = new float[9];
        float[] fArr2 = new float[9];
        float[] fArr3 = new float[3];
        float[] fArr4 = new float[3];
        float[] fArr5 = new float[3];
        Ref.BooleanRef valueRef = new Ref.BooleanRef();
        Ref.BooleanRef valueRef2 = new Ref.BooleanRef();
        Ref.BooleanRef valueRef3 = new Ref.BooleanRef();
        
        OrientationListener orientationListener = new OrientationListener(callback, valueRef3, fArr, fArr4, valueRef, fArr5, valueRef2, sensor, nav, fArr2, fArr3);
        this.host.tertiary = orientationListener;
        
        if (sensor != null) {
            // Rate 2 is SENSOR_DELAY_UI; in the fallback case a single listener receives both
            // sensor streams.
            nav.sensorManager.registerListener(orientationListener, sensor, 2);
        } else {
            nav.sensorManager.registerListener(orientationListener, sensor2, 2);
            nav.sensorManager.registerListener(orientationListener, sensor3, 2);
        }

        if (!isActive()) {
            throw new IllegalStateException("Check failed.");
        }
    }
}
