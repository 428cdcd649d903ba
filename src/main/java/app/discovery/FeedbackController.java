/*
 * Runs finding feedback sessions for an activity reached over Flutter method channels. attach and
 * detach hook one activity's window-focus listener and lifecycle observer, and keep the active
 * flag in line with isInteractive. applyUpdate validates call arguments into a FindingTracker
 * pulse. refresh copies that pulse into a session, and scheduleNext posts one delayed runnable per
 * session on the main-looper handler. retire cancels that runnable, pauses the tracker and fails
 * any pending Flutter result, and begin always retires before it starts the session's drain.
 */
package app.discovery;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import concurrency.CoroutineSlot;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;

public final class FeedbackController {
    public final Context context;
    public final CoroutineScope scope;
    public final Function0 bridge;
    public final Function0 methodBridge;
    public final Function2 channel;
    /**
     * Cleared first by detach and set from isInteractive at the end of attach; isLive and
     * isEligible both require it.
     */
    public final AtomicBoolean active;
    public final LifecycleListener lifecycleObserver;
    public Activity activity;
    public final Handler handler;
    public Lifecycle lifecycle;
    public final FocusListener focusListener;
    public View decorView;
    /**
     * endCurrent and endFeedback act only on the session held here.
     */
    public FeedbackSession activeFeedback;

    public FeedbackController(Context context, CoroutineScope scope, Function0 bridge, Function0 method, Function2 channel) {
        this.context = context;
        this.scope = scope;
        this.bridge = bridge;
        this.methodBridge = method;
        this.channel = channel;
        this.handler = new Handler(Looper.getMainLooper());
        this.active = new AtomicBoolean(false);
        this.focusListener = new FocusListener(0, this);
        this.lifecycleObserver = new LifecycleListener(this);
    }

    /**
     * Merges session.listeners with three entries: version 1, the given flag set to true, and
     * sequence taken from the tracker's mark. For flag "pulse" and mark 7 they are version=1,
     * pulse=true, sequence=7.
     */
    public static final LinkedHashMap buildEvent(FeedbackController controller, FeedbackSession session, String flag) {
        LinkedHashMap base = session.listeners;
        Pair[] entries = new Pair[3];
        Integer version = 1;
        entries[0] = new Pair("version", version);
        Boolean enabled = Boolean.TRUE;
        entries[1] = new Pair(flag, enabled);
        Long sequence = session.mediaViewer.mark;
        entries[2] = new Pair("sequence", sequence);
        return (LinkedHashMap) MapsKt.plus(base, MapsKt.mapOf(entries));
    }

    /**
     * A pulse counts only while the session and the controller are both active, the session still
     * holds this exact pulse object, and its until time is ahead. Because the pulse is compared by
     * identity, a pulse replaced by refresh is stale at once.
     */
    public static final boolean isLive(FeedbackController controller, FeedbackSession session, FeedbackPulse pulse) {
        return session.active.get() && controller.active.get() && session.lastError.get() == pulse
                && SystemClock.elapsedRealtime() < pulse.until;
    }

    /**
     * Every check runs before the tracker changes, so a rejected call leaves it untouched. The
     * exception is a clock that runs backwards, which pauses the tracker and clears its pulse
     * before throwing. A paused tracker refuses every update.
     */
    public static void applyUpdate(PlaybackClock tracker, MethodCall call) {
        Long band = longArgument(call, "band");
        if (band != null) {
            long bandValue = band;
            if (0L > bandValue || bandValue >= 3L) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }
        Long sequenceArgument = longArgument(call, "sequence");
        // A missing remainingMs stays -1, so a call without a band must send remainingMs 0
        // explicitly; a missing sequence likewise becomes -1 and fails below.
        long remaining = -1L;
        long sequence;
        if (sequenceArgument != null) {
            sequence = sequenceArgument;
        } else {
            sequence = -1L;
        }
        FeedbackPulse pulse = null;
        Integer bandIndex;
        if (band != null) {
            bandIndex = (int) band.longValue();
        } else {
            bandIndex = null;
        }
        Long remainingArgument = longArgument(call, "remainingMs");
        if (remainingArgument != null) {
            remaining = remainingArgument;
        }
        Long deadline = longArgument(call, "deadlineMs");
        if (tracker.paused) {
            throw new IllegalStateException("Check failed.");
        }
        // Sequences must lie in 0 to 4294967295 and strictly increase, so a replayed or older
        // update is rejected.
        if (0L > sequence || sequence >= 4294967296L || sequence <= tracker.mark) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        long now = ((Number) ((Function0) tracker.source).invoke()).longValue();
        if (now < tracker.position || now < 0L) {
            tracker.paused = true;
            tracker.speed = null;
            throw new IllegalStateException("Native finding clock retired");
        }
        if (bandIndex == null) {
            if (remaining != 0L || deadline != null) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        } else {
            int bandValue = bandIndex;
            // With a band, remainingMs must be 1 to 20000, a non-negative deadline is required,
            // and now plus remainingMs must not overflow.
            if (bandValue < 0 || bandValue >= 3 || 1L > remaining || remaining >= 20001L || now > Long.MAX_VALUE - remaining
                    || deadline == null || deadline < 0L) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // A deadline may lie in the past, but not more than 20000 ms in the future.
            if (deadline > now && deadline - now > 20000L) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // The pulse ends at the earlier bound. With now 1000, remainingMs 500 and deadline
            // 1200, until is 1200. A deadline of 900 gives 900, which is not after now, so no
            // pulse is stored.
            long due = Math.min(remaining + now, deadline.longValue());
            Number dueValue = due;
            if (due <= now) {
                dueValue = null;
            }
            if (dueValue != null) {
                long until = dueValue.longValue();
                pulse = new FeedbackPulse(bandIndex, sequence, until);
            }
        }
        tracker.position = now;
        tracker.mark = sequence;
        tracker.speed = pulse;
    }

    /**
     * Returns null for an absent argument and accepts only Integer or Long, since Flutter's
     * standard codec delivers Dart ints as either one, depending on size.
     */
    public static final Long longArgument(MethodCall call, String name) {
        Object value = call.argument(name);
        if (value == null) {
            return null;
        }
        if (!(value instanceof Integer) && !(value instanceof Long)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return ((Number) value).longValue();
    }

    public void attach(Activity activity) {
        LifecycleOwner owner;
        // Detaching first unhooks any previous activity, so the listeners are never left on two
        // windows.
        detach();
        this.activity = activity;
        if (activity instanceof LifecycleOwner) {
            owner = (LifecycleOwner) activity;
        } else {
            owner = null;
        }
        // Without a LifecycleOwner, no lifecycle is observed and isInteractive always fails.
        Lifecycle lifecycle = owner != null ? owner.getLifecycle() : null;
        this.lifecycle = lifecycle;
        View decorView = activity.getWindow().getDecorView();
        this.decorView = decorView;
        if (decorView != null) {
            ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
            if (viewTreeObserver != null) {
                viewTreeObserver.addOnWindowFocusChangeListener(this.focusListener);
            }
        }
        if (lifecycle != null) {
            lifecycle.addObserver(this.lifecycleObserver);
        }
        this.active.set(isInteractive());
    }

    /**
     * Retires the session first, then creates the session's player once and reuses it afterwards.
     * The player.c outcome goes with result to FeedbackReply on scope; result may be null, as when
     * endFeedback calls this.
     */
    public final void begin(FeedbackSession session, MethodChannel.Result result, Integer drainReason) {
        retire(session);
        CoroutineSlot player = session.player;
        CoroutineScope scope = this.scope;
        if (player == null) {
            player = new CoroutineSlot(new FeedbackDrain(session, this, null), scope);
            session.player = player;
        }
        Deferred drained = player.c(drainReason);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FeedbackReply(drained, result, this, session, null));
    }

    public void detach() {
        // Clearing the flag before endCurrent makes isLive false for every session during
        // teardown.
        this.active.set(false);
        endCurrent();
        View view = this.decorView;
        if (view != null) {
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver != null) {
                // Removing a listener from a ViewTreeObserver that is no longer alive throws
                // IllegalStateException, so a dead observer is skipped.
                if (!viewTreeObserver.isAlive()) {
                    viewTreeObserver = null;
                }
                if (viewTreeObserver != null) {
                    viewTreeObserver.removeOnWindowFocusChangeListener(this.focusListener);
                }
            }
        }
        Lifecycle observedLifecycle = this.lifecycle;
        if (observedLifecycle != null) {
            observedLifecycle.removeObserver(this.lifecycleObserver);
        }
        this.activity = null;
        this.lifecycle = null;
        this.decorView = null;
    }

    public final void endCurrent() {
        FeedbackSession session = this.activeFeedback;
        if (session != null) {
            if (!session.active.get()) {
                session = null;
            }
            if (session != null) {
                endFeedback(session);
            }
        }
    }

    public final void endFeedback(FeedbackSession session) {
        // Acts only on the current session, and only when it isn't ready. The order is retire,
        // then begin, then notify; a failing channel call doesn't stop the teardown.
        if (this.activeFeedback == session && !session.ready) {
            retire(session);
            begin(session, null, null);
            try {
                this.channel.invoke("feedbackEnded", session.listeners);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Needs an active, interactive controller plus the same preference and DeviceState checks as
     * InstalledAppProvider.describeApk; any exception counts as not eligible.
     */
    public final boolean isEligible() {
        try {
            if (this.active.get() && isInteractive()) {
                Context context = this.context;
                if (context.getSharedPreferences("nonet_discovery", 0).getBoolean("eligible", false)
                        && !DeviceState.isDisabled(context) && !DeviceState.isRestricted(context)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isInteractive() {
        Activity activity = this.activity;
        if (activity == null) {
            return false;
        }
        if (!activity.isFinishing() && !activity.isDestroyed() && activity.hasWindowFocus()) {
            Lifecycle lifecycleRef = this.lifecycle;
            if (lifecycleRef != null) {
                Lifecycle.State state = ((LifecycleRegistry) lifecycleRef).getCurrentState();
                if (state != null && state.isAtLeast(Lifecycle.State.RESUMED)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void refresh(FeedbackSession session) {
        AtomicReference atomicReference = session.lastError;
        FeedbackPulse previous = (FeedbackPulse) atomicReference.get();
        FeedbackPulse next = session.mediaViewer.pollPending();
        atomicReference.set(next);
        // position resets when the band changes, including a change between no pulse and a pulse,
        // or when it was never set. Going from band 1 to band 2, it becomes the current
        // elapsedRealtime.
        if (!Intrinsics.areEqual(previous != null ? Integer.valueOf(previous.band) : null, next != null ? Integer.valueOf(next.band) : null) || session.position == 0L) {
            session.position = SystemClock.elapsedRealtime();
        }
        scheduleNext(session);
    }

    public final void retire(FeedbackSession session) {
        // Marks the session inactive and pauses the tracker, so applyUpdate throws from then on,
        // then drops the pulse and cancels the posted runnable.
        session.active.set(false);
        PlaybackClock tracker = session.mediaViewer;
        tracker.paused = true;
        tracker.speed = null;
        session.lastError.set(null);
        Runnable runnable = session.trackInfo;
        if (runnable != null) {
            this.handler.removeCallbacks(runnable);
        }
        session.trackInfo = null;
        MethodChannel.Result result = session.pendingResult;
        // pendingResult is cleared before error is called, so this method never answers the same
        // result twice; exceptions from the reply are swallowed.
        session.pendingResult = null;
        if (result != null) {
            try {
                result.error("UNAVAILABLE", "Finding feedback retired", null);
            } catch (Exception e) {
            }
        }
    }

    public final void scheduleNext(FeedbackSession session) {
        Runnable pending = session.trackInfo;
        Handler handler = this.handler;
        // Any earlier runnable is cancelled first, so a session has at most one runnable posted at
        // a time.
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        session.trackInfo = null;
        if (session.active.get() && !session.ready) {
            FeedbackPulse pulse = (FeedbackPulse) session.lastError.get();
            if (pulse != null) {
                long now = SystemClock.elapsedRealtime();
                long due = pulse.until;
                // When pulseOnBandChange is set, the due time moves from the pulse end back to
                // position. Under autoPlay it moves to the hold time, clamped to now. Example: now
                // 100, until 500 and position 300 give 300 and a 200 ms delay; autoPlay with
                // holdUntil 50 and no job gives 100 and no delay.
                if (session.autoPlay) {
                    due = Math.min(due, session.position);
                }
                if (session.loop) {
                    long holdUntil = session.lastUpdate.get();
                    if (holdUntil > now || session.pendingCallback == null) {
                        due = Math.min(due, holdUntil < now ? now : holdUntil);
                    }
                }
                adapter.DispatchTask task = session.trackInfo = new adapter.DispatchTask(15, this, session);
                long delay = due - now;
                handler.postDelayed(task, delay < 0L ? 0L : delay);
            }
        }
    }

    public final void startJob(FeedbackSession session) {
        session.allowRetry = true;
        // allowRetry is set even when no job starts. A job starts only if none is pending and the
        // session is active and not ready. It is created LAZY and stored in pendingCallback before
        // start() is called on it.
        if (session.pendingCallback == null && session.active.get() && !session.ready) {
            CoroutineStart start = CoroutineStart.LAZY;
            FeedbackLoop loop = new FeedbackLoop(session, this, null);
            (session.pendingCallback = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, start, loop)).start();
        }
    }
    // The names the finding plugin calls the controller by.

    /** The session in progress, held in activeFeedback. */
    public final FeedbackSession getCurrent() {
        return this.activeFeedback;
    }

    public final void setCurrent(FeedbackSession session) {
        this.activeFeedback = session;
    }

    public final boolean isAvailable() {
        return isEligible();
    }

    public final void reset() {
        endCurrent();
    }

    public final void attachActivity(Activity activity) {
        attach(activity);
    }

    public final void detachActivity() {
        detach();
    }

    /** The plugin prepares feedback through indicator.prepare(), which is this controller. */
    public final FeedbackController getIndicator() {
        return this;
    }

    /** Runs the plugin's start check before a new session plays. */
    public final void prepare() {
        this.bridge.invoke();
    }

    /** Takes the tracker's pulse into the session and posts its next tick. */
    public final void publish(FeedbackSession session) {
        refresh(session);
    }

    /** Starts, or asks for one more pass of, the session's tone loop, which answers the result. */
    public final void schedule(FeedbackSession session) {
        startJob(session);
    }

    /** Retires the session and releases it without answering. */
    public final void fence(FeedbackSession session) {
        begin(session, null, null);
    }

    public final void close(FeedbackSession session, MethodChannel.Result result, int attempt) {
        begin(session, result, attempt);
    }

    public static final void applyArguments(PlaybackClock tracker, MethodCall call) {
        applyUpdate(tracker, call);
    }

    // The names the feedback loop and its steps call the controller by.

    public final void startSession(FeedbackSession session) {
        startJob(session);
    }

    public final void scheduleNextPulse(FeedbackSession session) {
        scheduleNext(session);
    }

    public static final LinkedHashMap buildArguments(FeedbackController controller, FeedbackSession session, String flag) {
        return buildEvent(controller, session, flag);
    }

    public final LinkedHashMap buildArgs(FeedbackSession session, String flag) {
        return buildEvent(this, session, flag);
    }

    public static final boolean isPulseActive(FeedbackController controller, FeedbackSession session, FeedbackPulse pulse) {
        return isLive(controller, session, pulse);
    }

    /** The tone loop's guard: true while the pulse it plays is still the session's live pulse. */
    public final boolean onPulse(FeedbackSession session, FeedbackPulse pulse) {
        return isLive(this, session, pulse);
    }

    public final boolean matchesPulse(FeedbackSession session, FeedbackPulse pulse) {
        return isLive(this, session, pulse);
    }

    public final boolean onPulseEnded(FeedbackSession session, FeedbackPulse pulse) {
        return isLive(this, session, pulse);
    }

    /** The retire step's names: the session in progress, and the plugin it tells of a release. */
    public final FeedbackSession getSession() {
        return this.activeFeedback;
    }

    public final void setSession(FeedbackSession session) {
        this.activeFeedback = session;
    }

    public final FeedbackController getDispatcher() {
        return this;
    }

    public final void refresh() {
        onChanged();
    }

    /** A session was released: the plugin may tear down once nothing else is open. */
    public final void onChanged() {
        this.methodBridge.invoke();
    }
}
