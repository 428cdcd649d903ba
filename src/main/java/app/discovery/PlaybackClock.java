/*
 * Implements MediaClock as a position clock with two constructions. The Provider form starts at the
 * provider's current time. Its pollPending follows that time forward and holds at most one pending
 * FeedbackPulse in speed. The z_2 form starts with speed set to PlaybackParameters.DEFAULT. While not paused, getPositionUs()
 * returns the stored position; once paused, it adds the time since mark, transformed through
 * speed, to that position.
 */
package app.discovery;

import android.os.SystemClock;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.MediaClock;
import androidx.media3.common.util.Clock;
import kotlin.jvm.functions.Function0;

public final class PlaybackClock implements MediaClock {
   public final Object source;
   public long position;
   public long mark;
   public Object speed;
   public boolean paused;

   public PlaybackClock(Function0 source) {
      this.source = source;
      this.position = ((Number)source.invoke()).longValue();
      this.mark = -1L;
   }

   /**
    * While paused, mark is restarted too, so getPositionUs() counts on from the new position.
    */
   public final void seekTo(long position) {
      this.position = position;
      if (this.paused) {
         this.mark = SystemClock.elapsedRealtime();
      }

   }

   public final FeedbackPulse pollPending() {
      if (this.paused) {
         return null;
      } else {
         long candidate = ((Number)((Function0)this.source).invoke()).longValue();
         if (candidate < this.position || candidate < 0L) {
            // The time source went backwards; stop reporting pulses.
            this.paused = true;
            this.speed = null;
            return null;
         } else {
            this.position = candidate;
            FeedbackPulse pending = (FeedbackPulse)this.speed;
            // A pulse is dropped once its until time is reached, so later calls return null.
            if (pending != null && candidate >= pending.until) {
               this.speed = null;
            }

            return (FeedbackPulse)this.speed;
         }
      }
   }

   @Override
   public final long getPositionUs() {
      long base = this.position;
      if (!this.paused) {
         return base;
      } else {
         long elapsed = SystemClock.elapsedRealtime() - this.mark;
         PlaybackParameters parameters = (PlaybackParameters)this.speed;
         // Elapsed time goes through Util.msToUs when parameters.speed is exactly 1.0, and is scaled by
         // parameters.getMediaTimeUsForPlayoutTimeMs otherwise.
         return (parameters.speed == 1.0F ? Util.msToUs(elapsed) : parameters.getMediaTimeUsForPlayoutTimeMs(elapsed)) + base;
      }
   }

   /**
    * mark is set only on the first call, so repeated pauses keep the original start.
    */
   public final void pause() {
      if (!this.paused) {
         this.mark = SystemClock.elapsedRealtime();
         this.paused = true;
      }

   }

   @Override
   public final void setPlaybackParameters(PlaybackParameters parameters) {
      if (this.paused) {
         // Folds the elapsed time into position under the old speed before switching, and restarts
         // mark, so getPositionUs() does not jump.
         this.seekTo(this.getPositionUs());
      }

      this.speed = parameters;
   }

   @Override
   public final PlaybackParameters getPlaybackParameters() {
      return (PlaybackParameters)this.speed;
   }

   /** The finding plugin's and the feedback loop's name for mark, the last update's sequence. */
   public final long getRevision() {
      return this.mark;
   }

   public final long getGeneration() {
      return this.mark;
   }

   public PlaybackClock(Clock source) {
      this.source = source;
      this.speed = PlaybackParameters.DEFAULT;
   }
}
