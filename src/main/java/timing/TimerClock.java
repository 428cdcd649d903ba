/*
 * One-argument function whose kind selects what it builds. Kind 10 is the feedback tone's track
 * factory: from a loop length in samples it builds an AudioPlayer holding exactly that many
 * frames, with the usage of the other tone tracks (ValueFactory kind 11, Provider kind 12).
 */
package timing;

import app.discovery.AudioPlayer;

import kotlin.jvm.functions.Function1;

public final class TimerClock implements Function1 {
    public final int kind;

    public TimerClock(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 10:
                return new AudioPlayer(((Number) value).intValue(), 10);
            default:
                throw new IllegalArgumentException("Unknown TimerClock kind " + this.kind);
        }
    }
}
