/*
 * Holds one peer's received audio and video entries, lends them out as leases, and holds back a
 * caller-supplied cleanup until the source is retired, every lease is released and every callback
 * is closed. publish fills at most one entry per kind, and both must share one stream. borrow
 * hands out a lease only on an exact id match. retire runs each lease's retirement once.
 * disposeAfterDrain records the executor and cleanup, then retires. dispatchCleanup moves WAITING
 * to QUEUED and hands the task to the executor, which ends in RELEASED or UNCERTAIN, and
 * notifyCompletion delivers the result once. All mutable state is guarded by this object's
 * monitor.
 */
package com.valsaza.webrtc.record;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class OriginalReceivedSource<R, T, S> {
    /**
     * NONE until disposeAfterDrain, WAITING while draining, QUEUED once handed to the executor,
     * and RUNNING during cleanup. RELEASED means cleanup succeeded. UNCERTAIN follows an execute
     * failure, an inline run or a cleanup throw.
     */
    public enum Disposal { NONE, WAITING, QUEUED, RUNNING, RELEASED, UNCERTAIN }
    public interface Retirement { void retire(); }
    public interface Cleanup { void run(); }
    public interface Completion { void ended(Throwable failure); }

    public static final class Entry<R, T, S> {
        public final R receiver;
        public final T track;
        public final S stream;
        public final String receiverId;
        public final String trackId;
        public final String streamId;
        public final boolean video;

        public Entry(
                R receiver,
                T track,
                S stream,
                String receiverId,
                String trackId,
                String streamId,
                boolean video) {
            // Rejects null parts and any id that fails isValidId.
            if (receiver == null || track == null || stream == null
                    || !isValidId(receiverId) || !isValidId(trackId)
                    || !isValidId(streamId)) {
                throw new IllegalArgumentException(
                        "Original received source missing");
            }
            this.receiver = receiver;
            this.track = track;
            this.stream = stream;
            this.receiverId = receiverId;
            this.trackId = trackId;
            this.streamId = streamId;
            this.video = video;
        }

        /**
         * Needs exact string equality on all three ids, so a null argument gives false.
         */
        private boolean matches(
                String receiverId,
                String trackId,
                String streamId) {
            return this.receiverId.equals(receiverId)
                    && this.trackId.equals(trackId)
                    && this.streamId.equals(streamId);
        }
    }

    /**
     * Captures the entries as they were at borrow time. retirement is called at most once, when
     * the source retires.
     */
    public final class Lease {
        public final Entry<R, T, S> audio;
        public final Entry<R, T, S> video;
        private final Retirement retirement;
        private boolean released;

        private Lease(Entry<R, T, S> audio, Entry<R, T, S> video,
                      Retirement retirement) {
            this.audio = audio;
            this.video = video;
            this.retirement = retirement;
        }

        public boolean current() {
            synchronized (OriginalReceivedSource.this) {
                return !retired && !released;
            }
        }

        /**
         * Repeated calls do nothing. Removing the last lease lets dispatchCleanup proceed.
         */
        public void release() {
            synchronized (OriginalReceivedSource.this) {
                if (released) return;
                released = true;
                leases.remove(this);
            }
            dispatchCleanup();
        }
    }

    /**
     * Counts one in-flight use of the source. While any callback is open, cleanup is held back.
     * close is idempotent.
     */
    public final class Callback implements AutoCloseable {
        private boolean closed;
        private Callback() {}
        @Override
        public void close() {
            synchronized (OriginalReceivedSource.this) {
                if (closed) return;
                closed = true;
                callbacks--;
            }
            dispatchCleanup();
        }
    }

    private final Object engine;
    private final Object peer;
    private final Object observer;
    /**
     * Keyed by identity, so each borrow adds a distinct lease.
     */
    private final Map<Lease, Boolean> leases = new IdentityHashMap<>();
    private Entry<R, T, S> audio;
    private Entry<R, T, S> video;
    private boolean retired;
    /**
     * Number of open Callback objects.
     */
    private int callbacks;
    private Disposal disposal = Disposal.NONE;
    private Executor executor;
    private Cleanup cleanup;
    private Completion completion;
    private Throwable cleanupFailure;
    /**
     * The first throwable raised by a retirement callback or by the completion.
     */
    private Throwable retirementFailure;

    public OriginalReceivedSource(Object engine, Object observer, Object peer) {
        if (engine == null || observer == null || peer == null) {
            throw new IllegalArgumentException("Missing original SDK owner");
        }
        this.engine = engine;
        this.observer = observer;
        this.peer = peer;
    }

    /**
     * Accepts only while not retired, with a non-null entry whose kind slot is empty, and only if
     * any entry of the other kind has the same stream object and stream id. Any refusal other than
     * a foreign owner retires the source. Example: audio on stream object S is stored, then video
     * on a different object S2 is refused and the source retires.
     */
    public boolean publish(
            Object engine,
            Object observer,
            Object peer,
            Entry<R, T, S> entry) {
        boolean accepted;
        synchronized (this) {
            // A foreign owner is refused without retiring this source.
            if (this.engine != engine
                    || this.observer != observer
                    || this.peer != peer) {
                return false;
            }
            accepted = !retired
                    && entry != null;
            Entry<R, T, S> current = accepted
                    ? entry.video ? video : audio
                    : null;
            Entry<R, T, S> counterpart = accepted
                    ? entry.video ? audio : video
                    : null;
            accepted = accepted && current == null
                    && (counterpart == null
                    || counterpart.stream == entry.stream
                    && counterpart.streamId.equals(entry.streamId));
            if (accepted) {
                if (entry.video) video = entry; else audio = entry;
            }
        }
        if (!accepted) retire();
        return accepted;
    }

    /**
     * Video counts as requested when either video id is non-null. It must then match on the same
     * stream id and share the audio's stream object. Example: with both video ids null, the
     * lease's video is null even if video was published.
     */
    public synchronized Lease borrow(
            Object engine,
            Object observer,
            Object peer,
            String audioReceiverId,
            String audioTrackId,
            String streamId,
            String videoReceiverId,
            String videoTrackId,
            Retirement retirement) {
        boolean videoRequested = videoReceiverId != null
                || videoTrackId != null;
        boolean exactlyAvailable = !retired
                && this.engine == engine
                && this.observer == observer
                && this.peer == peer
                && retirement != null
                && audio != null
                && audio.matches(audioReceiverId, audioTrackId, streamId)
                && (!videoRequested
                || video != null
                && video.matches(videoReceiverId, videoTrackId, streamId)
                && audio.stream == video.stream);
        if (!exactlyAvailable) {
            throw new IllegalStateException("Original receiver unavailable");
        }
        Lease lease = new Lease(
                audio,
                videoRequested ? video : null,
                retirement);
        leases.put(lease, Boolean.TRUE);
        return lease;
    }

    /**
     * Returns null once cleanup is running or finished. In WAITING or QUEUED it still counts, and
     * a queued task that sees an open callback goes back to WAITING.
     */
    public synchronized Callback callback() {
        if (disposal == Disposal.RUNNING || disposal == Disposal.RELEASED
                || disposal == Disposal.UNCERTAIN) return null;
        callbacks++;
        return new Callback();
    }

    /**
     * Runs only once. Retirement callbacks run outside the lock, and each failure is caught so the
     * rest still run, with only the first kept.
     */
    public void retire() {
        List<Lease> active;
        synchronized (this) {
            if (retired) return;
            retired = true;
            active = new ArrayList<>(leases.keySet());
        }
        for (Lease lease : active) {
            try { lease.retirement.retire(); } catch (Throwable failure) {
                synchronized (this) {
                    if (retirementFailure == null) retirementFailure = failure;
                }
            }
        }
        dispatchCleanup();
    }

    public void disposeAfterDrain(Executor executor, Cleanup cleanup) {
        disposeAfterDrain(executor, cleanup, failure -> {});
    }

    /**
     * The first call records its owner. A repeat with the same executor and cleanup is ignored,
     * and its completion is dropped. A different pair throws.
     */
    public void disposeAfterDrain(
            Executor executor,
            Cleanup cleanup,
            Completion completion) {
        if (executor == null || cleanup == null || completion == null) {
            throw new IllegalArgumentException("Missing cleanup owner");
        }
        synchronized (this) {
            if (disposal != Disposal.NONE) {
                if (this.executor != executor || this.cleanup != cleanup) {
                    throw new IllegalStateException("Foreign cleanup");
                }
                return;
            }
            this.executor = executor;
            this.cleanup = cleanup;
            this.completion = completion;
            disposal = Disposal.WAITING;
        }
        retire();
        // retire returns early when already retired, so this call covers a source retired before
        // disposal was requested.
        dispatchCleanup();
    }

    public synchronized int borrowers() { return leases.size(); }

    public synchronized Disposal disposal() { return disposal; }

    public synchronized Throwable cleanupFailure() { return cleanupFailure; }

    public synchronized Throwable retirementFailure() {
        return retirementFailure;
    }

    /**
     * Valid ids are 1 to 256 characters long, with no character at or below 32 and no 127.
     */
    private static boolean isValidId(String value) {
        if (value == null || value.isEmpty() || value.length() > 256) {
            return false;
        }
        for (int i = 0; i < value.length(); ++i) {
            char x = value.charAt(i);
            if (x <= 32 || x == 127) return false;
        }
        return true;
    }

    /**
     * Dispatches only in WAITING, when retired, with no leases and no open callbacks. Setting
     * QUEUED under the lock makes concurrent callers dispatch once. dispatched lets the task tell
     * whether it ran inline. If execute throws, the state becomes UNCERTAIN and the completion is
     * told.
     */
    private void dispatchCleanup() {
        Thread caller = Thread.currentThread();
        AtomicBoolean dispatched = new AtomicBoolean();
        Runnable work;
        Executor work_access;
        synchronized (this) {
            if (disposal != Disposal.WAITING || !retired || !leases.isEmpty()
                    || callbacks != 0) return;
            disposal = Disposal.QUEUED;
            work_access = executor;
            work = () -> dispatchCleanupTask(this, caller, dispatched);
        }
        try {
            work_access.execute(work);
        } catch (Throwable failure) {
            try {
                synchronized (this) {
                    cleanupFailure = failure;
                    disposal = Disposal.UNCERTAIN;
                }
                notifyCompletion();
            } finally {
                dispatched.set(true);
            }
            return;
        }
        // Set only after execute returns, so a task that later runs on the caller's thread sees
        // true and proceeds.
        dispatched.set(true);
    }

    private static void dispatchCleanupTask(
            OriginalReceivedSource source,
            Thread caller,
            AtomicBoolean dispatched) {
        // An executor that runs the task inline, before execute() returns, is refused.
        if (Thread.currentThread() == caller && !dispatched.get()) {
            synchronized (source) {
                source.cleanupFailure = new IllegalStateException(
                        "Inline SDK destruction refused");
                source.disposal = Disposal.UNCERTAIN;
            }
            source.notifyCompletion();
            return;
        }
        synchronized (source) {
            // Any state other than QUEUED means the task has already been handled.
            if (source.disposal != Disposal.QUEUED) return;
            // A callback opened after queueing sends the state back to WAITING, and its close
            // dispatches again.
            if (source.callbacks != 0) {
                source.disposal = Disposal.WAITING;
                return;
            }
            source.disposal = Disposal.RUNNING;
        }
        try {
            // Cleanup runs outside the lock.
            source.cleanup.run();
            synchronized (source) {
                source.disposal = Disposal.RELEASED;
            }
        } catch (Throwable failure) {
            synchronized (source) {
                source.cleanupFailure = failure;
                source.disposal = Disposal.UNCERTAIN;
            }
        }
        source.notifyCompletion();
    }

    /**
     * Delivers at most once, because the completion is cleared under the lock. The failure passed
     * on is cleanupFailure, which is null on success. A throw from the completion is kept as
     * retirementFailure if none is stored yet.
     */
    private void notifyCompletion() {
        Completion deliver;
        Throwable ended;
        synchronized (this) {
            deliver = completion;
            completion = null;
            ended = cleanupFailure;
        }
        if (deliver != null) {
            try {
                deliver.ended(ended);
            } catch (Throwable failure) {
                synchronized (this) {
                    if (retirementFailure == null) {
                        retirementFailure = failure;
                    }
                }
            }
        }
    }
}
