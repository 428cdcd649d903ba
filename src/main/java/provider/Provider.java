/*
 * No-argument supplier whose kind selects what FeedbackPulsePlayer and PlaybackClock get: kinds 4
 * and 13 read the clock (elapsedRealtime, in milliseconds) and kind 12 builds the one-second
 * AudioPlayer that the ring's silent start loops, with the usage the ring's other track factory
 * uses (ValueFactory kind 11).
 */
package provider;

import android.os.SystemClock;

import app.discovery.AudioPlayer;

import kotlin.jvm.functions.Function0;

public final class Provider implements Function0 {
    public final int kind;

    public Provider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 12:
                return new AudioPlayer(44100, 10);
            case 4:
            case 13:
                return Long.valueOf(SystemClock.elapsedRealtime());
            default:
                throw new IllegalArgumentException("Unknown Provider kind " + this.kind);
        }
    }
}
