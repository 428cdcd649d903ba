/*
 * Decides whether the current UWB lease still holds, using a clock that must never run backwards.
 * The lease counts only while armed and unreleased, with the same peer values and an option
 * revision equal to ownerId, and before expiry. Releasing records the peer's token with its expiry
 * in releasedUntil. Once a bad reading sets expired, nothing shown clears it, so every later check
 * fails.
 */
package app.discovery;

import app.sqlite.ValueFactory;

import java.util.LinkedHashMap;

public final class RangingLeaseTracker {
    public final ValueFactory clock;
    public long ownerId;
    public boolean expired;
    public final LinkedHashMap<String, Long> releasedUntil;
    public Long lastTime;
    public LeaseHolder lease;
    public boolean armed;

    public RangingLeaseTracker(ValueFactory clock) {
        this.clock = clock;
        this.releasedUntil = new LinkedHashMap<>();
    }

    /** Reads the clock; a failed, negative or backwards reading expires the tracker and releases the current lease. */
    public final Long readClock() {
        if (this.expired) return null;
        Long l = null;
        try {
            l = (Long) this.clock.invoke();
        } catch (Exception unused) {
        }
        // Equal readings are accepted, so the clock only needs to be non-decreasing; e.g. lastTime
        // 100 followed by a reading of 99 expires the tracker.
        if (l != null && l.longValue() >= 0) {
            Number number = this.lastTime;
            if (number == null) {
                this.lastTime = l;
                return l;
            }
            if (l.longValue() >= number.longValue()) {
                this.lastTime = l;
                return l;
            }
        }
        this.expired = true;
        LeaseHolder leaseHolder = this.lease;
        if (leaseHolder != null) {
            markReleased(leaseHolder.owner);
            return null;
        }
        return null;
    }

    public final boolean shouldHold(PeerRecord session) {
        LeaseHolder leaseHolder = this.lease;
        if (leaseHolder != null && leaseHolder.owner.hasSameValues(session) && !leaseHolder.released && this.armed && session.getOptionRevision() == this.ownerId) {
            Long readClock = readClock();
            if (readClock != null) {
                // Reaching expiry exactly counts as over: with expiry 500, a reading of 500
                // releases the lease and returns false.
                if (readClock.longValue() >= leaseHolder.expiry) {
                    markReleased(session);
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    public final void markReleased(PeerRecord session) {
        LeaseHolder leaseHolder = this.lease;
        // Releasing for a peer that does not match the held lease throws; a repeated release just
        // rewrites the same token entry.
        if (leaseHolder == null || !leaseHolder.owner.hasSameValues(session)) leaseHolder = null;
        if (leaseHolder == null) {
            throw new IllegalStateException("Foreign UWB owner");
        }
        leaseHolder.released = true;
        this.releasedUntil.put(session.getToken(), leaseHolder.expiry);
    }

    /** FindingPlugin reports these as uwbEnabled and uwbRevision. */
    public final boolean getEnabled() {
        return this.armed;
    }

    public final long getRevision() {
        return this.ownerId;
    }
}
