/*
 * Tracks a single time window opened by a sequence number, reading time from a supplied clock
 * function. A window runs from windowStart up to windowEnd; while it is open, a strictly higher
 * sequence may reopen it from the current time. Once the clock is seen outside it, the limiter
 * blocks for good and every later query returns zero.
 */
package app.discovery;

import kotlin.jvm.functions.Function0;

public final class RateLimiter {
    public final Function0 clock;
    public long lastSequence;
    public boolean active;
    public boolean blocked;
    public long windowEnd;
    public long windowStart;

    public RateLimiter(long lastSequence, long windowSize, Long expirationTime, Function0 clock) {
        this.clock = clock;
        long longValue = ((Number) clock.invoke()).longValue();
        this.windowStart = longValue;
        this.windowEnd = computeWindowEnd(longValue, windowSize, expirationTime);
        this.lastSequence = lastSequence;
        // The sequence must fit in an unsigned 32-bit value
        if (0 > lastSequence || lastSequence >= 4294967296L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /**
     * Accepts now >= 0, a window size from 1 to 20000, and an expiration after now but at most
     * 20000 beyond it; the end is the earlier of now + windowSize and the expiration, e.g. now
     * 1000, size 5000, expiration 3000 gives 3000.
     */
    public static long computeWindowEnd(long now, long windowSize, Long expirationTime) {
        if (!(now >= 0 && 1 <= windowSize && windowSize < 20001L && now <= Long.MAX_VALUE - windowSize && expirationTime.longValue() > now && expirationTime.longValue() - now <= 20000L)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return Math.min(now + windowSize, expirationTime.longValue());
    }

    public final boolean isWaiting() {
        return remainingWait() > 0;
    }

    /**
     * Reading the clock outside the window, e.g. at 7000 for a window 1000..6000, calls block, so
     * a lapsed window can never become open again.
     */
    public final long remainingWait() {
        long longValue = ((Number) this.clock.invoke()).longValue();
        if (this.blocked) {
            return 0;
        }
        if (longValue >= this.windowStart && longValue < this.windowEnd) {
            return this.windowEnd - longValue;
        }
        block();
        return 0;
    }

    public final boolean tryAcquire(long timestamp, long windowSize, Long expirationTime) {
        long remaining;
        if (0 > timestamp || timestamp >= 4294967296L) {
            throw new IllegalArgumentException("Failed requirement.");
        } else if (1 <= windowSize && windowSize < 20001L) {
            long longValue = ((Number) this.clock.invoke()).longValue();
            if (!this.blocked) {
                if (longValue >= this.windowStart && longValue < this.windowEnd) {
                    remaining = this.windowEnd - longValue;
                } else {
                    block();
                    remaining = 0;
                }
            } else {
                remaining = 0;
            }
            // A duplicate or older sequence, or a lapsed window, returns false and leaves the
            // window and lastSequence unchanged.
            if (remaining != 0 && timestamp > this.lastSequence) {
                long computeWindowEnd = computeWindowEnd(longValue, windowSize, expirationTime);
                this.windowStart = longValue;
                this.windowEnd = computeWindowEnd;
                this.lastSequence = timestamp;
                return true;
            }
            return false;
        } else {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public final void block() {
        this.blocked = true;
        this.active = false;
    }

    // The names under which the UWB session code reads this limiter.
    /** adapter.DispatchTask kind 17's name for isWaiting(). */
    public final boolean isEnabled() {
        return isWaiting();
    }

    /** adapter.DispatchTask kind 17's name for remainingWait(). */
    public final long nextDelayMillis() {
        return remainingWait();
    }

    public final long remainingMillis() {
        return remainingWait();
    }

    public final long getLastSeq() {
        return this.lastSequence;
    }

    public final boolean isWindowOpen() {
        return isWaiting();
    }

    public final void lockOut() {
        block();
    }
}
