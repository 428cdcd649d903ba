/*
 * Adapts platform location callbacks to the tracker. Each new fix becomes a SeekerFix passed to
 * the owner's onSample, and a disabled provider runs the DeferredCall held in the channel's
 * primary slot. Enabling a provider and status changes do nothing.
 */
package app.discovery;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.plugin.core.ComponentHolder;

public final class LocationUpdateListener implements LocationListener {
    public final SensorSampleListener owner;
    public final ComponentHolder channel;

    public LocationUpdateListener(final SensorSampleListener owner, final ComponentHolder channel) {
        this.owner = owner;
        this.channel = channel;
    }

    /** The tracker hands its fix callback over as a Function1; it is a SensorSampleListener. */
    public LocationUpdateListener(final Function1 owner, final ComponentHolder channel) {
        // The cast throws ClassCastException if the function given is not a SensorSampleListener.
        this((SensorSampleListener) owner, channel);
    }

    @Override
    public final void onLocationChanged(final Location location) {
        Intrinsics.checkNotNullParameter(location, "location");
        // Accuracy and altitude become null when the fix lacks them, so a missing value is not
        // read as zero.
        final Double accuracy = location.hasAccuracy() ? Double.valueOf(location.getAccuracy()) : null;
        final Double altitude = location.hasAltitude() ? Double.valueOf(location.getAltitude()) : null;
        final long elapsedRealtimeNanos = location.getElapsedRealtimeNanos();
        final SeekerFix seekerFix = new SeekerFix(location.getLatitude(), location.getLongitude(), accuracy, altitude, elapsedRealtimeNanos);
        this.owner.onSample(seekerFix);
    }

    @Override
    public final void onProviderDisabled(final String provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        ((DeferredCall)this.channel.primary).invoke();
    }

    @Override
    public final void onProviderEnabled(final String provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
    }

    @Override
    public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }
}
