/*
 * Implements a one-argument Kotlin function whose behaviour is chosen by the integer kind fixed at
 * construction: kinds 0 to 11 each have a branch, and any other value takes the default branch.
 * Each branch casts the stored target, and usually the argument, to the types it expects, so a
 * kind paired with the wrong target fails with ClassCastException on the first call. Kinds 1 and 2
 * run a Function0 on an executor or an Android Handler, and execute and post reach them. Kind 3
 * checks a UWB ranging position and stores the newest reading in its session under the session
 * lock. The other kinds complete a deferred, fill a holder field, drop a queued Handler callback,
 * render a collection element, look up a cached characteristic set or unlock a mutex.
 */
package semaphore;

import app.ble.channel.AdvertisingOperation;
import app.ble.channel.ConnectionCheck;
import app.ble.channel.PeripheralCaches;
import app.ble.channel.ServiceAdder;
import app.channel.ResultForwarder;
import app.database.Database;
import app.discovery.ChunkCloser;
import app.discovery.GattServiceHolder;
import app.discovery.LocalMediaPlugin;
import app.discovery.LocalProxy;
import app.discovery.PlaylistRangingSession;
import app.discovery.UwbRawReading;
import app.persistence.DatabaseHolder;
import app.playback.dispatch.BackgroundTask;
import app.sqlite.TaskRunner;
import app.sqlite.ValueFactory;
import player.ControllerState;
import kotlinx.coroutines.CompletableDeferred;

import android.bluetooth.BluetoothGattService;
import android.os.Handler;

import com.google.android.gms.nearby.uwb.RangingMeasurement;
import com.google.android.gms.nearby.uwb.RangingPosition;

import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Single-argument callbacks, selected by kind.
 */
public final class Callback implements kotlin.jvm.functions.Function1 {
    /**
     * Chooses the switch branch in invoke; a value outside 0 to 11 is not rejected and falls to
     * the default branch, which expects a DatabaseHolder target.
     */
    public final int kind;
    /**
     * The object the chosen branch works on; its runtime type must match what that kind casts it
     * to.
     */
    public final Object target;

    public Callback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0: {
                kotlinx.coroutines.sync.Mutex semaphore = (kotlinx.coroutines.sync.Mutex) this.target;
                // Ignores p0 and unlocks the target mutex with a null owner token.
                semaphore.unlock(null);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                Executor executor = (ExecutorService) this.target;
                kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) p0;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
                // The Function0 is adapted to a Runnable, and Unit is returned as soon as it is
                // handed over, usually before the action has run.
                executor.execute(action::invoke);
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                Handler handler = (Handler) this.target;
                kotlin.jvm.functions.Function0 action2 = (kotlin.jvm.functions.Function0) p0;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action2, "action");
                // The boolean from Handler.post is dropped, so a post the handler does not accept
                // goes unreported.
                handler.post(action2::invoke);
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                RangingPosition rangingPosition = (RangingPosition) this.target;
                ChunkCloser chunkCloser = (ChunkCloser) p0;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chunkCloser, "it");
                RangingMeasurement distance = rangingPosition.getDistance();
                // A position with no distance is dropped without closing anything; azimuth and
                // elevation are optional and may stay null.
                if (distance != null) {
                    double value = distance.getValue();
                    RangingMeasurement azimuth = rangingPosition.getAzimuth();
                    Double value2 = azimuth != null ? Double.valueOf(azimuth.getValue()) : null;
                    RangingMeasurement elevation = rangingPosition.getElevation();
                    Double value3 = elevation != null ? Double.valueOf(elevation.getValue()) : null;
                    long elapsedRealtimeNanos = rangingPosition.getElapsedRealtimeNanos();
                    UwbRawReading reading = new UwbRawReading(value, value2, value3, elapsedRealtimeNanos);
                    // Readings are handled only while the session's playlist flag is false and its
                    // trackGroup flag is true; otherwise the reading is ignored.
                    if (!((AtomicBoolean) chunkCloser.owner.playlist).get() && ((AtomicBoolean) chunkCloser.owner.trackGroup).get()) {
                        long now;
                        try {
                            now = ((Number) ((ValueFactory) chunkCloser.owner.loader).invoke()).longValue();
                        } catch (Exception e) {
                            chunkCloser.closeAll();
                            return kotlin.Unit.INSTANCE;
                        }
                        // Math.abs(x) <= Double.MAX_VALUE is false for NaN and both infinities, so
                        // this accepts only finite, non-negative distances: 1.5 passes, while -0.1
                        // or NaN goes to closeAll.
                        if (Math.abs(value) <= Double.MAX_VALUE && value >= 0.0d) {
                            if (value2 != null) {
                                double azimuthDegrees = value2.doubleValue();
                                // An azimuth that is present must be finite and within -180 to 180
                                // degrees; 181.0 closes everything.
                                if (!(Math.abs(azimuthDegrees) <= Double.MAX_VALUE) || azimuthDegrees < -180.0d || azimuthDegrees > 180.0d) {
                                    chunkCloser.closeAll();
                                    return kotlin.Unit.INSTANCE;
                                }
                            }
                            if (value3 != null) {
                                double elevationDegrees = value3.doubleValue();
                                // An elevation that is present must be finite and within -90 to 90
                                // degrees.
                                if (!(Math.abs(elevationDegrees) <= Double.MAX_VALUE) || elevationDegrees < -90.0d || elevationDegrees > 90.0d) {
                                    chunkCloser.closeAll();
                                    return kotlin.Unit.INSTANCE;
                                }
                            }
                            // The timestamp must not be negative or later than now, and must be
                            // less than 20,000,000,000 ns old. With now = 30e9, a stamp of 12e9
                            // (age 18e9) passes and a stamp of 5e9 (age 25e9) closes.
                            if (elapsedRealtimeNanos < 0 || now < elapsedRealtimeNanos || now - elapsedRealtimeNanos >= 20000000000L) {
                                chunkCloser.closeAll();
                            } else {
                                PlaylistRangingSession playlistRangingSession = chunkCloser.owner;
                                // -1: older than the last reading, 0: ignored, 1: stored, 2: stored and delivery scheduled
                                int outcome = 0;
                                // Holding the session lock makes the compare and update of the
                                // last timestamp atomic against concurrent readings.
                                synchronized (playlistRangingSession.lock) {
                                    if (!((AtomicBoolean) playlistRangingSession.playlist).get()) {
                                        long last = playlistRangingSession.seekTimeUs;
                                        // A stamp equal to the last one leaves outcome 0, so a
                                        // repeated reading is not stored twice.
                                        if (elapsedRealtimeNanos != last) {
                                            if (elapsedRealtimeNanos < last) {
                                                outcome = -1;
                                            } else {
                                                // seekTimeUs holds the last accepted
                                                // elapsedRealtimeNanos, and pendingResult is
                                                // overwritten, so only the newest reading waits for
                                                // delivery.
                                                playlistRangingSession.seekTimeUs = elapsedRealtimeNanos;
                                                ((AtomicReference) playlistRangingSession.pendingResult).set(reading);
                                                // The cache flag lets only the reading that flips it
                                                // from false to true schedule delivery (2); later
                                                // readings only replace pendingResult (1) until the
                                                // flag is cleared.
                                                outcome = ((AtomicBoolean) playlistRangingSession.cache).compareAndSet(false, true) ? 2 : 1;
                                            }
                                        }
                                    }
                                }
                                // A reading older than the last accepted one closes everything;
                                // outcomes 0 and 1 need no further work.
                                if (outcome == -1) {
                                    chunkCloser.closeAll();
                                } else if (outcome == 2) {
                                    // Schedules BackgroundTask kind 16 on the session executor. If
                                    // execute throws, the cache flag is cleared so a later reading
                                    // can schedule again, and then everything is closed.
                                    try {
                                        PlaylistRangingSession session = chunkCloser.owner;
                                        ((Executor) session.executor).execute(new BackgroundTask(16, session, chunkCloser));
                                    } catch (Exception e2) {
                                        ((AtomicBoolean) chunkCloser.owner.cache).set(false);
                                        chunkCloser.closeAll();
                                    }
                                }
                            }
                        } else {
                            chunkCloser.closeAll();
                        }
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 4: {
                // Kind 4 reads the CompletableDeferred from the ControllerState target; p0 must be
                // a non-null Boolean, since unboxing null throws NullPointerException.
                CompletableDeferred sink = (CompletableDeferred) ((ControllerState) this.target).sink;
                boolean available = ((Boolean) p0).booleanValue();
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                // True passes kotlin.Unit.INSTANCE to sink.complete; false passes an IllegalStateException
                // to sink.completeExceptionally.
                if (available) {
                    sink.complete(unit);
                } else {
                    sink.completeExceptionally(new IllegalStateException("Precise notice unavailable"));
                }
                return unit;
            }
            case 5: {
                LocalProxy localProxy = (LocalProxy) this.target;
                Socket socket = (Socket) p0;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(socket, "it");
                // Replaces any earlier upstream socket on the proxy with p0.
                localProxy.upstream = socket;
                return kotlin.Unit.INSTANCE;
            }
            case 6: {
                LocalMediaPlugin localMediaPlugin = (LocalMediaPlugin) this.target;
                Runnable runnable = (Runnable) p0;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable, "task");
                // Removes any queued posts of this Runnable from mainHandler; nothing happens if
                // none are pending.
                localMediaPlugin.mainHandler.removeCallbacks(runnable);
                return kotlin.Unit.INSTANCE;
            }
            case 7: {
                Object obj = this.target;
                // Renders one element for a collection's string form, comparing by identity. The
                // collection itself prints as "(this Collection)", so a collection that contains
                // itself does not recurse without end.
                return p0 == ((kotlin.collections.AbstractCollection) obj) ? "(this Collection)" : String.valueOf(p0);
            }
            case 8: {
                ((ResultForwarder) this.target).invoke(p0);
                return kotlin.Unit.INSTANCE;
            }
            case 9: {
                GattServiceHolder gattServiceHolder = (GattServiceHolder) this.target;
                AdvertisingOperation advertisingOperation = (AdvertisingOperation) p0;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(advertisingOperation, "operation");
                boolean available;
                try {
                    // The service counts as available only if writeCallback returns null, the
                    // connection check is true and the operation has no error. The &&
                    // short-circuits in that order, and any Throwable counts as unavailable.
                    available = ((TaskRunner) gattServiceHolder.writeCallback).invoke() == null
                            && ((Boolean) ((ConnectionCheck) gattServiceHolder.gattCallback).check()).booleanValue()
                            && !advertisingOperation.hasError;
                } catch (Throwable unused) {
                    available = false;
                }
                if (!available) {
                    advertisingOperation.complete(null, new IllegalStateException("GATT service unavailable"));
                    return kotlin.Unit.INSTANCE;
                }
                // Adds the BluetoothGattService held in context; only a refusal completes the
                // operation here, while success leaves it pending.
                if (!((Boolean) ((ServiceAdder) gattServiceHolder.readCallback).add((BluetoothGattService) gattServiceHolder.context)).booleanValue()) {
                    advertisingOperation.complete(null, new IllegalStateException("GATT service refused"));
                }
                return kotlin.Unit.INSTANCE;
            }
            case 10: {
                UUID uuid = (UUID) this.target;
                String str = (String) p0;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "address");
                // The shared map is locked on itself, so other code that reads or writes it must
                // synchronize on the same object.
                HashMap map = PeripheralCaches.characteristicsById;
                synchronized (map) {
                    Set set = (Set) map.get(str);
                    if (set != null && !set.isEmpty()) {
                        Iterator it = set.iterator();
                        while (it.hasNext()) {
                            // Compares each cached characteristic string with uuid.toString(),
                            // ignoring case. The first match returns boxed true, and a missing,
                            // empty or unmatched set returns false.
                            if (kotlin.text.StringsKt.equals((String) it.next(), uuid.toString(), true)) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            }
            case 11:
                ValueFactory valueFactory = (ValueFactory) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(p0, "it");
                // p0 must be non-null but is otherwise unused; the result is whatever the factory
                // produces.
                return valueFactory.invoke();
            default: {
                DatabaseHolder databaseHolder = (DatabaseHolder) this.target;
                Database database = (Database) p0;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(database, "db");
                // Stores the opened database in the holder, replacing the previous one.
                databaseHolder.database = database;
                return kotlin.Unit.INSTANCE;
            }
        }
    }

    /** Runs the task through kind 1 (the executor) or kind 2 (the handler). */
    public final void execute(kotlin.jvm.functions.Function0 task) {
        invoke(task);
    }

    /**
     * Same as execute; both feed the task to invoke, so only a kind 1 or kind 2 instance can run
     * it.
     */
    public final void post(kotlin.jvm.functions.Function0 task) {
        invoke(task);
    }

    /**
     * Builds a kind 0 instance that unlocks the given semaphore;
     * CancellableContinuationWrapper.resume uses it as its cancellation action.
     */
    public Callback(kotlinx.coroutines.sync.Mutex semaphore, Object wrapper) {
        this.kind = 0;
        this.target = semaphore;
    }
}
