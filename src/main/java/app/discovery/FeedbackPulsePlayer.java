/*
 * Plays a short decaying tone through an AudioTrack, either looped to fill a deadline
 * (startLooped) or muted and looped a fixed number of times (startSilent). updateVolume then fades
 * the volume in, and release frees the track. The two functions chosen in the constructor swap
 * roles between the start paths: startLooped reads the time from source and builds the track by
 * passing a sample count to clock, while startSilent builds the track from source and reads the
 * time from clock. Only one track is held at a time. Every step is checked against the caller's
 * guard and the track's state, and any mismatch throws rather than carrying on.
 */
package app.discovery;

import android.media.AudioTrack;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;
import provider.Provider;
import timing.TimerClock;

public final class FeedbackPulsePlayer {
   /**
    * Returns the current time in startLooped and validatedRemaining, but a new AudioPlayer in
    * startSilent.
    */
   public final Function0 source;
   /**
    * Cast to Function1 in startLooped to build an AudioPlayer from a sample count, and to
    * Function0 in startSilent and updateVolume to read the time.
    */
   public final Function clock;
   /**
    * The single owned track: set by a start call, cleared only by release; a second start while it
    * is set throws.
    */
   public AudioPlayer track;
   /**
    * Base time for updateVolume's fade: the estimated end of the looped audio in startLooped, or
    * the clock reading just before play in startSilent.
    */
   public long pulseUntil;
   public boolean released;

   public FeedbackPulsePlayer(int variant) {
      switch (variant) {
         case 1: {
            Provider sourceProvider = new Provider(12);
            Provider clockProvider = new Provider(13);
            this.source = sourceProvider;
            this.clock = clockProvider;
            return;
         }
         default: {
            TimerClock timerClock = new TimerClock(10);
            Provider sourceProvider = new Provider(4);
            this.clock = timerClock;
            this.source = sourceProvider;
            return;
         }
      }
   }

   /**
    * Returns until minus the current source time, throwing unless the guard passes and the time
    * lies in [start, until). Example: start 1000, now 1500, until 6500 gives 5000, while until
    * 25000 gives 23500, which exceeds the limit and throws.
    */
   public static final long validatedRemaining(FeedbackPulsePlayer player, Function0 guard, long start, long until) {
      long now = ((Number)player.source.invoke()).longValue();
      if (!(Boolean)guard.invoke() || now < start || until <= now) {
         throw new IllegalStateException("Check failed.");
      }
      long remaining = until - now;
      // A pulse may last at most 20 seconds.
      if (remaining > 20000L) {
         throw new IllegalStateException("Check failed.");
      }
      return remaining;
   }

   public final void startLooped(int band, long until, Function0 guard) {
      if (this.released || this.track != null || !(Boolean)guard.invoke()) {
         throw new IllegalStateException("Check failed.");
      } else {
         long position = ((Number)this.source.invoke()).longValue();
         int samples = ProxyRecordingUtils.bandToSampleOffset(band);
         // Called here only for its checks, so an already-closed window throws before any track is
         // created.
         validatedRemaining(this, guard, position, until);
         // The track is stored before the checks that follow, so if a later step throws, release
         // can still free it.
         AudioPlayer player = (AudioPlayer)((Function1)this.clock).invoke(samples);
         this.track = player;
         AudioTrack track = player.track;
         AudioTrack audioTrack = player.track;
         // Only AudioTrack states 1 (initialized) and 2 (no static data) are accepted before
         // loading the buffer.
         if (track.getState() != 2 && track.getState() != 1 || !(Boolean)guard.invoke()) {
            throw new IllegalStateException("Check failed.");
         } else if (529 > samples || samples >= 44101) {
            throw new IllegalArgumentException("Failed requirement.");
         } else {
            short[] buffer = new short[samples];
            int i = 0;
            int toneLength = 529;
            // Decaying 2 kHz tone at the start of the buffer, silence after it.
            while (i < toneLength) {
               double time = (double)i / 44100.0;
               double envelope = Math.exp(-320.0 * time) * 19660.2;
               buffer[i] = (short)MathKt.roundToInt(Math.sin(12566.370614359172 * time) * envelope);
               ++i;
            }

            // A short write throws, because the loop points set below span the full sample count.
            int written = audioTrack.write(buffer, 0, samples);
            if (written != samples) {
               throw new IllegalStateException("Check failed.");
            } else if (track.getState() != 1 || !(Boolean)guard.invoke()) {
               throw new IllegalStateException("Check failed.");
            } else if (track.setVolume(1.0F) != 0) {
               throw new IllegalStateException("Check failed.");
            } else {
               // Rechecked, since time has passed since the first check.
               long remaining = validatedRemaining(this, guard, position, until);
               // Whole buffer repetitions that fit in one millisecond less than the remaining
               // time. Example: remaining 5001 ms and 22050 samples give 5000 * 44100 / 22050000 =
               // 10.
               long loopCount = (remaining - 1L) * 44100L / ((long)samples * 1000L);
               if (1L <= loopCount && loopCount < 2147483648L) {
                  // Passing loopCount - 1 makes the buffer play loopCount times in total.
                  if (audioTrack.setLoopPoints(0, samples, (int)loopCount - 1) != 0) {
                     throw new IllegalStateException("Check failed.");
                  } else {
                     // Looped length in milliseconds times 44100. With 10 loops of 22050 samples
                     // this is 220500000, which is 5000 ms.
                     long loopPosition = loopCount * samples * 1000L;
                     if (loopPosition > validatedRemaining(this, guard, position, until) * (long)44100) {
                        throw new IllegalStateException("Check failed.");
                     } else {
                        long now = ((Number)this.source.invoke()).longValue();
                        audioTrack.play();
                        if (track.getPlayState() == 3 && (Boolean)guard.invoke()) {
                           // The end estimate rounds the looped length up to whole milliseconds,
                           // adds the time read before play and caps the result at until. Example:
                           // 5000 ms with now 1600 and until 6500 gives min(6500, 6600) = 6500.
                           this.pulseUntil = Math.min(until, (loopPosition + 44100L - 1L) / (long)44100 + now);
                        } else {
                           throw new IllegalStateException("Check failed.");
                        }
                     }
                  }
               } else {
                  throw new IllegalStateException("Check failed.");
               }
            }
         }
      }
   }

   /**
    * Loads a one-second buffer looped 119 more times, so the muted track runs for about 120
    * seconds, the same span updateVolume accepts.
    */
   public final void startSilent(PulseGuard guard) {
      if (this.released || this.track != null || !(Boolean)guard.test()) {
         throw new IllegalStateException("Check failed.");
      } else {
         AudioPlayer player = (AudioPlayer)this.source.invoke();
         this.track = player;
         AudioTrack track = player.track;
         AudioTrack audioTrack = player.track;
         if (track.getState() != 2 && track.getState() != 1 || !(Boolean)guard.test()) {
            throw new IllegalStateException("Check failed.");
         } else {
            short[] buffer = new short[44100];
            int i = 0;
            int toneLength = 529;
            // Decaying 2 kHz tone at the start of the buffer, silence after it.
            while (i < toneLength) {
               double time = (double)i / 44100.0;
               double envelope = Math.exp(-320.0 * time) * 19660.2;
               buffer[i] = (short)MathKt.roundToInt(Math.sin(12566.370614359172 * time) * envelope);
               ++i;
            }

            int written = audioTrack.write(buffer, 0, 44100);
            if (written != 44100) {
               throw new IllegalStateException("Check failed.");
            } else if (track.getState() == 1 && (Boolean)guard.test()) {
               if (audioTrack.setLoopPoints(0, 44100, 119) != 0) {
                  throw new IllegalStateException("Check failed.");
               } else if (track.setVolume(0.0F) == 0 && (Boolean)guard.test()) {
                  // Read before play; updateVolume measures the fade from this value.
                  this.pulseUntil = ((Number)((Function0)this.clock).invoke()).longValue();
                  audioTrack.play();
                  if (track.getPlayState() != 3 || !(Boolean)guard.test()) {
                     throw new IllegalStateException("Check failed.");
                  }
               } else {
                  throw new IllegalStateException("Check failed.");
               }
            } else {
               throw new IllegalStateException("Check failed.");
            }
         }
      }
   }

   /**
    * Returns false when no track is held. Otherwise it sets the volume to the time since
    * pulseUntil as a fraction of one second, clamped to [0, 1], and returns true once a full
    * second has passed. Example: an age of 250 ms sets 0.25 and returns false, while 1500 ms sets
    * 1.0 and returns true. An age below 0 or of 120 s or more throws.
    */
   public final boolean updateVolume(PulseGuard guard) {
      if (this.track == null) {
         return false;
      } else {
         if (!(Boolean)guard.test()) {
            throw new IllegalStateException("Check failed.");
         } else {
            long ageMs = ((Number)((Function0)this.clock).invoke()).longValue() - this.pulseUntil;
            if (0L <= ageMs && ageMs < 120000L) {
               // Fade in over the first second.
               float amplitude = (float)ageMs / 1000.0F;
               if (amplitude < 0.0F) {
                  amplitude = 0.0F;
               } else if (amplitude > 1.0F) {
                  amplitude = 1.0F;
               }

               if (this.track.track.setVolume(amplitude) != 0) {
                  throw new IllegalStateException("Check failed.");
               } else {
                  return ageMs >= (long)1000;
               }
            } else {
               throw new IllegalStateException("Check failed.");
            }
         }
      }
   }

   /**
    * Runs only once. It stops the track unless its play state is already 1 (stopped), releases it
    * and drops the reference. released becomes true even if no track was ever started.
    */
   public final void release() {
      if (!this.released) {
         AudioPlayer player = this.track;
         if (player != null) {
            AudioTrack audioTrack = player.track;
            if (audioTrack.getPlayState() != 1) {
               audioTrack.stop();
            }

            audioTrack.release();
            this.track = null;
         }

         this.released = true;
      }
   }
}
