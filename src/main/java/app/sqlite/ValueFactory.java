/*
 * Supplies values on demand from a kind chosen at construction: reflective handles into
 * SQLiteDatabase internals, monotonic clock readings, new session or track-factory objects, a
 * random integer and plugin companion values. No field beyond kind is held, so every call
 * recomputes its value, and the clock kinds give a fresh reading each time.
 */
package app.sqlite;

import app.ble.channel.ChannelSession;

import app.discovery.FindingPlugin;
import app.discovery.PlaybackTrackFactory;

import kotlin.jvm.functions.Function0;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;
import android.os.SystemClock;

import io.flutter.plugins.imagepicker.ImagePickerApi;
import io.flutter.plugins.sharedpreferences.SharedPreferencesApi;
import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApi;
import io.flutter.plugins.urllauncher.UrlLauncherApi;

import java.lang.reflect.Method;

public final class ValueFactory implements Function0 {
    /**
     * Any value outside 0 to 28 falls to the default branch.
     */
    public final int kind;

    public ValueFactory(int arg) {
        this.kind = arg;
    }

    /** The name the clock readers (navigation tracker, PausableClock) call invoke by. */
    public final Object create() {
        return invoke();
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                try {
                    // Looks up a non-public method, so the result depends on the platform's
                    // internal SQLiteDatabase layout. Any failure, including a missing method or a
                    // refused setAccessible, yields null rather than an exception.
                    Method m = SQLiteDatabase.class.getDeclaredMethod("getThreadSession", new Class[0]);
                    m.setAccessible(true);
                    return m;
                } catch (Throwable th) {
                    return null;
                }
            case 1:
                try {
                    // A null value in the lazy accessor gives null, and any reflection error is
                    // also turned into null, so callers must handle null.
                    Method pool = (Method) ((kotlin.Lazy) DatabaseReflection.sessionAccessor).getValue();
                    Class<?> poolCls = pool != null ? pool.getReturnType() : null;
                    if (poolCls != null) {
                        // The method must match this exact four-parameter signature on the
                        // accessor's return type; any other signature throws, and the catch turns
                        // that into null.
                        return poolCls.getDeclaredMethod("beginTransaction", Integer.TYPE, SQLiteTransactionListener.class, Integer.TYPE, CancellationSignal.class);
                    }
                    return null;
                } catch (Throwable th) {
                    return null;
                }
            case 2:
                // Milliseconds since boot, counting deep sleep and unaffected by wall-clock
                // changes; kinds 5 and 13 read the same clock in nanoseconds.
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 3:
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 4:
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 5:
                return Long.valueOf(SystemClock.elapsedRealtimeNanos());
            case 6:
                // the static field is read only for its class-initialization side effect
                FindingPlugin findingPlugin = FindingPlugin.activeInstance;
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 7:
                FindingPlugin findingPlugin2 = FindingPlugin.activeInstance;
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 8:
                FindingPlugin findingPlugin3 = FindingPlugin.activeInstance;
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 9:
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 10:
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 11:
                return new PlaybackTrackFactory(44100, 10);
            case 12:
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 13:
                return Long.valueOf(SystemClock.elapsedRealtimeNanos());
            case 14:
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 15:
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 16:
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 17:
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 18:
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 19:
                return new ChannelSession();
            case 20:
                return new ChannelSession();
            case 21:
                return new ChannelSession();
            case 22:
                return new ChannelSession();
            case 23:
                // Reads the constant but discards it; the call only returns Unit.
                int success = android.bluetooth.BluetoothGatt.GATT_SUCCESS;
                return kotlin.Unit.INSTANCE;
            case 24:
                return new ChannelSession();
            case 25:
                kotlin.random.Random data = kotlin.random.Random.Default;
                // nextInt(2147418112) gives 0 to 2147418111, so adding 65536 yields 65536 to
                // 2147483647; the sum never overflows, and values below 65536 never occur.
                return Integer.valueOf(data.nextInt(2147418112) + 65536);
            case 26:
                return ImagePickerApi.Companion.g();
            case 27:
                return SharedPreferencesApi.Companion.e();
            case 28:
                return SharedPreferencesAsyncApi.Companion.k();
            default:
                return UrlLauncherApi.Companion.c();
        }
    }
}
