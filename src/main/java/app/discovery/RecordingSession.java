/*
 * Mutable state for one ring session. The request's extras, token, notification tag, kind and
 * input are fixed; the remaining fields are filled in and changed as the session runs.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RecordingSession {
    public final LinkedHashMap extras;
    public final String token;
    public final String notificationTag;
    public final String kind;
    public final String input;
    public final AtomicBoolean active;
    public final FeedbackPulsePlayer queue;
    public Runnable sink;
    public concurrency.CoroutineSlot timer;
    public final kotlinx.coroutines.sync.Mutex monitor;
    public JournalWriter nextState;
    public boolean ended;
    public boolean stopping;
    /**
     * finished, not active, drives the looser currency check in SessionStateSupplier's default
     * kind.
     */
    public boolean finished;
    public long startedAt;
    public MethodChannel.Result result;
    public boolean resultSent;
    public kotlinx.coroutines.Job startSample;
    public kotlinx.coroutines.Job endSample;
    /** Set once the admission poll reports the ring notification shown. */
    public boolean admitted;
    /** Set by soundRing; only one sound may start per ring. */
    public boolean ringing;

    public RecordingSession(LinkedHashMap extras, String token, String notificationTag, String kind, String input) {
        this.extras = extras;
        this.token = token;
        this.notificationTag = notificationTag;
        this.kind = kind;
        this.input = input;
        // Starts true. SessionStateSupplier's kind 0 reads it atomically and requires it to be
        // true.
        this.active = new AtomicBoolean(true);
        this.queue = new FeedbackPulsePlayer(1);
        this.monitor = kotlinx.coroutines.sync.MutexKt.Mutex(false);
    }

    /** Starts the ring tone muted; RingRampTask then fades it in. Runs off the main thread. */
    public final void start() {
        this.queue.startSilent(new PulseGuard(this));
    }
}
