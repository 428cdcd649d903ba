/*
 * Turns sensor events into a compass heading in degrees for the owner's onSample, or null when no
 * heading can be given. Rotation-vector events fill the rotation matrix directly; otherwise
 * accelerometer and magnetometer readings are copied into the gravity and geomagnetic arrays and
 * combined once both have arrived. The matrix is then remapped for the display rotation and its
 * azimuth taken. The flags and arrays are held by reference and changed in place, so they carry
 * state between events and are shared with whoever built the listener.
 */
package app.discovery;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class OrientationListener implements SensorEventListener {
    public final SensorSampleListener owner;
    public final Ref.BooleanRef accuracyReady;
    public final float[] rotationMatrix;
    public final float[] gravity;
    public final Ref.BooleanRef gravityReady;
    public final float[] geomagnetic;
    public final Ref.BooleanRef magneticReady;
    public final Sensor rotationSensor;
    public final NavigationChannelHandler navigation;
    public final float[] remapped;
    public final float[] orientation;

    public OrientationListener(final SensorSampleListener owner, final Ref.BooleanRef accuracyReady, final float[] rotationMatrix, final float[] gravity, final Ref.BooleanRef gravityReady, final float[] geomagnetic, final Ref.BooleanRef magneticReady, final Sensor rotationSensor, final NavigationChannelHandler navigation, final float[] remapped, final float[] orientation) {
        this.owner = owner;
        this.accuracyReady = accuracyReady;
        this.rotationMatrix = rotationMatrix;
        this.gravity = gravity;
        this.gravityReady = gravityReady;
        this.geomagnetic = geomagnetic;
        this.magneticReady = magneticReady;
        this.rotationSensor = rotationSensor;
        this.navigation = navigation;
        this.remapped = remapped;
        this.orientation = orientation;
    }

    /** The tracker hands its heading callback over as a Function1; it is a SensorSampleListener. */
    public OrientationListener(final Function1 owner, final Ref.BooleanRef accuracyReady, final float[] rotationMatrix, final float[] gravity, final Ref.BooleanRef gravityReady, final float[] geomagnetic, final Ref.BooleanRef magneticReady, final Sensor rotationSensor, final NavigationChannelHandler navigation, final float[] remapped, final float[] orientation) {
        // The cast throws ClassCastException if the function is of any other type.
        this((SensorSampleListener) owner, accuracyReady, rotationMatrix, gravity, gravityReady, geomagnetic, magneticReady, rotationSensor, navigation, remapped, orientation);
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        Intrinsics.checkNotNullParameter(sensor, "sensor");
        // Accuracy changes from the accelerometer (type 1) are ignored, as is any status other
        // than 0, the unreliable one; an unreliable report from another sensor clears readiness
        // and emits null.
        if (sensor.getType() == 1 || accuracy != 0) {
            return;
        }
        this.accuracyReady.element = false;
        this.owner.onSample(null);
    }

    @Override
    public final void onSensorChanged(final SensorEvent sensorEvent) {
        Intrinsics.checkNotNullParameter(sensorEvent, "event");
        // Fewer than three values can't give an x, y, z reading, so the event emits null without
        // changing any stored state.
        if (sensorEvent.values.length < 3) {
            this.owner.onSample(null);
            return;
        }
        if (sensorEvent.sensor.getType() != 1) {
            // Readiness follows the latest non-accelerometer event: any accuracy other than
            // unreliable (0) marks it ready.
            this.accuracyReady.element = (sensorEvent.accuracy != 0);
        }
        // Type 11 is the rotation vector, 2 the magnetic field and 1 the accelerometer; other
        // types change no stored reading.
        switch (sensorEvent.sensor.getType()) {
            case 11: {
                SensorManager.getRotationMatrixFromVector(this.rotationMatrix, sensorEvent.values);
                break;
            }
            case 2: {
                final float[] values = sensorEvent.values;
                Intrinsics.checkNotNullExpressionValue(values, "values");
                System.arraycopy(values, 0, this.geomagnetic, 0, 3);
                this.magneticReady.element = true;
                break;
            }
            case 1: {
                final float[] values2 = sensorEvent.values;
                Intrinsics.checkNotNullExpressionValue(values2, "values");
                System.arraycopy(values2, 0, this.gravity, 0, 3);
                this.gravityReady.element = true;
                break;
            }
        }
        if (this.accuracyReady.element) {
            // With a rotation sensor the matrix is taken as already filled by rotation-vector
            // events; without one, both readings must have arrived and getRotationMatrix must
            // return true.
            if (this.rotationSensor != null || (this.gravityReady.element && this.magneticReady.element && SensorManager.getRotationMatrix(this.rotationMatrix, null, this.gravity, this.geomagnetic))) {
                final Activity activity = this.navigation.activity;
                Integer rotation = null;
                WindowManager windowManager;
                // Without an activity, window manager or display the rotation stays null, and the
                // sample falls through to null.
                if (activity != null) {
                    windowManager = activity.getWindowManager();
                } else {
                    windowManager = null;
                }
                Display defaultDisplay;
                if (windowManager != null) {
                    defaultDisplay = windowManager.getDefaultDisplay();
                } else {
                    defaultDisplay = null;
                }
                // Axes to remap the device coordinates to for the current display rotation
                Pair axes;
                if (defaultDisplay != null) {
                    rotation = defaultDisplay.getRotation();
                }
                // Rotations 0 to 3 are the screen's quarter turns, and 1, 2, 129 and 130 are
                // AXIS_X, AXIS_Y, AXIS_MINUS_X and AXIS_MINUS_Y; for example, rotation 1 (90
                // degrees) remaps with AXIS_Y and AXIS_MINUS_X, so the heading follows the screen
                // as it is shown.
                if (rotation != null && rotation == 0) {
                    axes = new Pair(1, 2);
                } else if (rotation != null && rotation == 1) {
                    axes = new Pair(2, 129);
                } else if (rotation != null && rotation == 2) {
                    axes = new Pair(129, 130);
                } else if (rotation != null && rotation == 3) {
                    axes = new Pair(130, 1);
                } else {
                    axes = null;
                }
                if (axes != null) {
                    final int intValue = ((Number)axes.getFirst()).intValue();
                    final int intValue2 = ((Number)axes.getSecond()).intValue();
                    if (SensorManager.remapCoordinateSystem(this.rotationMatrix, intValue, intValue2, this.remapped)) {
                        SensorManager.getOrientation(this.remapped, this.orientation);
                        // orientation[0] is the azimuth in radians from -π to π, so the heading
                        // lies between -180 and 180 degrees; -π/2 gives -90.
                        this.owner.onSample(Math.toDegrees(this.orientation[0]));
                        return;
                    }
                }
                // Reached when the display rotation is unknown or remapCoordinateSystem returns
                // false.
                this.owner.onSample(null);
                return;
            }
            this.owner.onSample(null);
            return;
        }
        // Readiness is false after an unreliable accuracy report, so no heading is built from the
        // stored matrix.
        this.owner.onSample(null);
    }
}
