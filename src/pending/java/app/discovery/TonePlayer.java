/*
 * Plays a short decaying tone burst through an Android AudioTrack. play loops the burst to fill
 * the time before a deadline, and startFadeIn loops it for two minutes starting muted while
 * repeated rampVolume calls raise the volume. The constructor assigns the two suppliers by mode:
 * play reads the time from clock and builds the track from timeSource, while startFadeIn and
 * rampVolume build the track from clock and read the time from timeSource. Only one track is held,
 * in player, and release frees it and blocks later starts.
 */
package app.discovery;

import android.media.AudioTrack;

import app.sqlite.ValueFactory;

public final class TonePlayer {
    /**
     * Null until play or startFadeIn creates a track, and null again after release.
     */
    public PlaybackTrackFactory player;
    /**
     * startFadeIn stores the fade start time here, while play stores the estimated time its
     * looping ends.
     */
    public long startTime;
    public boolean released;
    public final kotlin.Function timeSource;
    public final kotlin.jvm.functions.Function0 clock;

    /**
     * Mode 1 gives clock the track-supplier role used by startFadeIn; any other mode gives
     * timeSource the track role, taking a loop length, as play expects.
     */
    public TonePlayer(int mode) {
        switch (mode) {
            case 1:
                {
                    ValueFactory trackSupplier = new ValueFactory(11);
                    ValueFactory timeSupplier = new ValueFactory(12);
                    clock = trackSupplier;
                    timeSource = timeSupplier;
                    return;
                }
            default:
                {
                    TrackFunction trackFactory = new TrackFunction(9);
                    ValueFactory timeSupplier = new ValueFactory(3);
                    timeSource = trackFactory;
                    clock = timeSupplier;
                    return;
                }
        }
    }

    /**
     * Returns until minus now, after requiring readiness, now in [start, until) and at most 20000
     * left; e.g. start 1000, now 1500, until 6500 gives 5000.
     */
    public static final long checkedDuration(TonePlayer player, ReadyStateSupplier ready, long start, long until) {
        long now = ((Number) player.clock.invoke()).longValue();
        if (!(Boolean) ready.b() || now < start || until <= now) {
            throw new IllegalStateException("Check failed.");
        }
        long remaining = until - now;
        if (remaining > 20000L) {
            throw new IllegalStateException("Check failed.");
        }
        return remaining;
    }

    /**
     * Later calls return at once, and the released flag is set even when no track existed, so play
     * and startFadeIn refuse afterwards.
     */
    public void release() {
        if (released) {
            return;
        }
        PlaybackTrackFactory current = player;
        if (current != null) {
            AudioTrack track = current.track;
            // 1 is AudioTrack.PLAYSTATE_STOPPED
            if (track.getPlayState() != 1) {
                track.stop();
            }
            track.release();
            player = null;
        }
        released = true;
    }

    public boolean rampVolume(PlaybackCondition condition) {
        // Returns false without checks when no track exists; otherwise returns true only once full
        // volume is reached.
        PlaybackTrackFactory current = player;
        if (current != null) {
            if (!(Boolean) condition.b()) {
                throw new IllegalStateException("Check failed.");
            }
            long elapsed = ((Number) ((kotlin.jvm.functions.Function0) timeSource).invoke()).longValue() - startTime;
            if (elapsed < 0L || elapsed >= 120000L) {
                throw new IllegalStateException("Check failed.");
            }
            // Volume rises linearly from 0 to 1 over the first second.
            float volume = (float) elapsed / 1000L;
            // Clamps to [0, 1]; e.g. elapsed 250 gives 0.25 and elapsed 1500 gives 1.0.
            float bound = 0.0F;
            if (!(volume < 0.0F)) {
                bound = 1.0F;
                if (volume > 1.0F) {
                    volume = bound;
                }
            } else {
                volume = bound;
            }
            if (current.track.setVolume(volume) != 0) {
                throw new IllegalStateException("Check failed.");
            }
            if (elapsed >= 1000L) {
                return true;
            }
        }
        return false;
    }

    public void play(int band, long until, ReadyStateSupplier ready) {
        if (this.released || player != null || !(Boolean) ready.b()) {
            throw new IllegalStateException("Check failed.");
        }
        kotlin.jvm.functions.Function0 clockSupplier = clock;
        long start = ((Number) clockSupplier.invoke()).longValue();
        int loopLength = FeedbackSupport.loopLength(band);
        // Runs before the track is created, so an expired or overlong deadline fails without
        // allocating one.
        checkedDuration(this, ready, start, until);
        PlaybackTrackFactory created = (PlaybackTrackFactory) ((kotlin.jvm.functions.Function1) this.timeSource).invoke(loopLength);
        player = created;
        AudioTrack track = created.track;
        // Right after creation, state 2 (no static data) or 1 (initialized) is accepted.
        if (track.getState() != 2 && track.getState() != 1 || !(Boolean) ready.b()) {
            throw new IllegalStateException("Check failed.");
        }
        // The buffer must hold the whole 529-sample burst and be no longer than one second at
        // 44100 samples per second.
        if (529 > loopLength || loopLength >= 44101) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Entries past index 528 keep Java's default zero, forming the silent tail.
        short[] samples = new short[loopLength];
        // Decaying 2 kHz burst at the start of each loop, silence for the rest.
        for (int index = 0; index < 529; index++) {
            double time = (double) index / 44100;
            double amplitude = Math.exp(-320 * time) * 19660.2;
            samples[index] = (short) kotlin.math.MathKt.roundToInt(Math.sin(time * 12566.370614359172) * amplitude);
        }
        if (track.write(samples, 0, loopLength) != loopLength) {
            throw new IllegalStateException("Check failed.");
        }
        if (track.getState() != 1 || !(Boolean) ready.b()) {
            throw new IllegalStateException("Check failed.");
        }
        if (track.setVolume(1.0F) != 0) {
            throw new IllegalStateException("Check failed.");
        }
        // The time left is read again after the slow write, minus one.
        long window = checkedDuration(this, ready, start, until) - 1L;
        long sampleRate = 44100;
        long length = loopLength;
        // Counts the whole loops that fit; e.g. window 5000 with loopLength 22050 gives 5000 *
        // 44100 / (22050 * 1000) = 10.
        long loops = window * sampleRate / (length * 1000L);
        if (1L > loops || loops >= 2147483648L) {
            throw new IllegalStateException("Check failed.");
        }
        // The loop count is repeats after the first pass, so loops - 1 gives loops passes in
        // total.
        if (track.setLoopPoints(0, loopLength, (int) loops - 1) != 0) {
            throw new IllegalStateException("Check failed.");
        }
        long scaledSamples = loops * length * 1000L;
        // Confirms, against a fresh reading of the time left, that all passes still end by until.
        if (scaledSamples > checkedDuration(this, ready, start, until) * sampleRate) {
            throw new IllegalStateException("Check failed.");
        }
        long playStart = ((Number) clockSupplier.invoke()).longValue();
        track.play();
        if (track.getPlayState() != 3 || !(Boolean) ready.b()) {
            throw new IllegalStateException("Check failed.");
        }
        // Adds the play length, rounded up, to playStart, capped at until; 10 loops of 22050
        // samples give 220500000 / 44100 = 5000 after playStart.
        startTime = Math.min(until, (scaledSamples + sampleRate - 1L) / sampleRate + playStart);
    }

    public void startFadeIn(PlaybackCondition condition) {
        if (this.released || player != null || !(Boolean) condition.b()) {
            throw new IllegalStateException("Check failed.");
        }
        // Here clock yields the track, the reverse of its role in play.
        PlaybackTrackFactory created = (PlaybackTrackFactory) clock.invoke();
        player = created;
        AudioTrack track = created.track;
        if (track.getState() != 2 && track.getState() != 1 || !(Boolean) condition.b()) {
            throw new IllegalStateException("Check failed.");
        }
        // One second of samples: the same burst, then zeros.
        short[] samples = new short[44100];
        for (int index = 0; index < 529; index++) {
            double time = (double) index / 44100;
            double amplitude = Math.exp(-320 * time) * 19660.2;
            samples[index] = (short) kotlin.math.MathKt.roundToInt(Math.sin(time * 12566.370614359172) * amplitude);
        }
        if (track.write(samples, 0, 44100) != 44100) {
            throw new IllegalStateException("Check failed.");
        }
        if (track.getState() != 1 || !(Boolean) condition.b()) {
            throw new IllegalStateException("Check failed.");
        }
        // One-second buffer looped for two minutes, starting muted.
        if (track.setLoopPoints(0, 44100, 119) != 0) {
            throw new IllegalStateException("Check failed.");
        }
        if (track.setVolume(0.0F) != 0 || !(Boolean) condition.b()) {
            throw new IllegalStateException("Check failed.");
        }
        // Taken just before play starts, so rampVolume measures the fade from this moment.
        startTime = ((Number) ((kotlin.jvm.functions.Function0) timeSource).invoke()).longValue();
        track.play();
        if (track.getPlayState() != 3 || !(Boolean) condition.b()) {
            throw new IllegalStateException("Check failed.");
        }
    }
}
