package app.discovery;

import android.os.SystemClock;

import app.sqlite.ValueFactory;
import a0.I_2;
import d0.A;
import d0.E_2;
import h0.Q_2;

/**
 * With a ValueFactory, base tracks the last value read and state holds a pending RecordingResult.
 * With the other constructor, state holds the I_2 parameters that b() uses.
 */
public final class PausableClock implements Q_2 {
   public boolean started;
   public final Object source;
   public long base;
   public long baseElapsedMs;
   public Object state;

   public PausableClock(ValueFactory source) {
      this.source = source;
      this.base = ((Number)source.create()).longValue();
      // A value of -1 means no elapsed-time base has been taken yet.
      this.baseElapsedMs = -1L;
   }

   public PausableClock(A clock) {
      this.source = clock;
      this.state = I_2.d;
   }

   @Override
   public final long b() {
      long position = this.base;
      if (this.started) {
         ((A)this.source).getClass();
         // Milliseconds since start or since the last rebase.
         long elapsedMs = SystemClock.elapsedRealtime() - this.baseElapsedMs;
         I_2 parameters = (I_2)this.state;
         return (parameters.a == 1.0F ? E_2.O(elapsedMs) : elapsedMs * parameters.c) + position;
      }
      return position;
   }

   public final RecordingResult nextPending() {
      // Once started, whether by start() or after a backwards value, this always returns null.
      if (this.started) {
         return null;
      }
      long value = ((Number)((ValueFactory)this.source).create()).longValue();
      // Values must be non-negative and must never decrease. An equal value is accepted.
      if (value >= this.base && value >= 0L) {
         this.base = value;
         RecordingResult pending = (RecordingResult)this.state;
         // The pending result is dropped once the value reaches its endValue.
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
   public final void f(I_2 parameters) {
      if (this.started) {
         // The position reached under the old parameters is folded into base before switching, so
         // the reported position does not jump.
         this.rebase(this.b());
      }

      this.state = parameters;
   }

   public final void start() {
      // Repeated calls keep the first elapsed-time base.
      if (!this.started) {
         ((A)this.source).getClass();
         this.baseElapsedMs = SystemClock.elapsedRealtime();
         this.started = true;
      }

   }

   public final void rebase(long position) {
      this.base = position;
      if (this.started) {
         ((A)this.source).getClass();
         this.baseElapsedMs = SystemClock.elapsedRealtime();
      }

   }

   @Override
   public final I_2 x() {
      return (I_2)this.state;
   }
}
