/*
 * Serves either as a MediaClock or as a watcher over a ValueFactory, depending on the constructor.
 * As a clock, base is a position in microseconds and baseElapsedMs the elapsed-realtime moment it
 * was anchored; once started, position is base plus the scaled time since then. As a watcher,
 * nextPending advances base and returns the pending result until the value reaches its end, and a
 * value below base or zero sets started, ending all further results.
 */
package app.discovery;

import android.os.SystemClock;

import app.sqlite.ValueFactory;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.MediaClock;

/**
 * With a ValueFactory, base tracks the last value read and state holds a pending RecordingResult.
 * With the other constructor, state holds the PlaybackParameters that getPositionUs() uses.
 */
public final class PausableClock implements MediaClock {
   public boolean started;
   public final Object source;
   public long base;
   public long baseElapsedMs;
   public Object state;

   public PausableClock(ValueFactory source) {
      this.source = source;
      this.base = ((Number)source.create()).longValue();
      this.baseElapsedMs = -1L;
   }

   public PausableClock(Clock clock) {
      this.source = clock;
      this.state = PlaybackParameters.DEFAULT;
   }

   @Override
   public final long getPositionUs() {
      long position = this.base;
      if (this.started) {
         ((Clock)this.source).getClass();
         long elapsedMs = SystemClock.elapsedRealtime() - this.baseElapsedMs;
         PlaybackParameters parameters = (PlaybackParameters)this.state;
         // Example: 250 ms elapsed at speed 1.0 adds 250000 µs; at speed 2.0,
         // getMediaTimeUsForPlayoutTimeMs gives 500000.
         return (parameters.speed == 1.0F ? Util.msToUs(elapsedMs) : parameters.getMediaTimeUsForPlayoutTimeMs(elapsedMs)) + position;
      }
      return position;
   }

   public final RecordingResult nextPending() {
      if (this.started) {
         return null;
      }
      long value = ((Number)((ValueFactory)this.source).create()).longValue();
      if (value >= this.base && value >= 0L) {
         this.base = value;
         RecordingResult pending = (RecordingResult)this.state;
         // Example: base 10 and endValue 20: 15 returns the result, 20 clears it and returns null,
         // and a later 12 stops the watcher for good.
         if (pending != null && value >= pending.endValue) {
            this.state = null;
         }

         return (RecordingResult)this.state;
      }
      // the source went backwards or negative: stop handing out results
      this.started = true;
      this.state = null;
      return null;
   }

   @Override
   public final void setPlaybackParameters(PlaybackParameters parameters) {
      if (this.started) {
         // Rebasing first banks the time elapsed at the old speed, so the position does not jump
         // when the speed changes.
         this.rebase(this.getPositionUs());
      }

      this.state = parameters;
   }

   public final void start() {
      // A second start does nothing, so it cannot reset the elapsed anchor.
      if (!this.started) {
         ((Clock)this.source).getClass();
         this.baseElapsedMs = SystemClock.elapsedRealtime();
         this.started = true;
      }

   }

   public final void rebase(long position) {
      this.base = position;
      if (this.started) {
         ((Clock)this.source).getClass();
         this.baseElapsedMs = SystemClock.elapsedRealtime();
      }

   }

   @Override
   public final PlaybackParameters getPlaybackParameters() {
      return (PlaybackParameters)this.state;
   }
}
