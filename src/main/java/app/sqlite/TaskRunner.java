/*
 * Packs many unrelated small jobs behind one Function0. The integer kind, fixed at construction,
 * picks the job, and the single stored target is cast to whatever type that job expects. Results
 * include a configured SQLite open helper, a freshly opened in-memory database, boolean readiness
 * checks on Bluetooth, hotspot and audio objects, and the enqueuing of a WorkManager continuation
 * after a cycle check. Kind and target type are not matched against each other here, so a target
 * of the wrong class fails with ClassCastException only when invoke runs. No state is shared
 * between calls beyond the two final fields.
 */
package app.sqlite;

import app.ble.channel.BlePlugin;
import app.ble.channel.BooleanProvider;

import app.ble.dispatch.SecureStorageWorker;

import app.discovery.PackageProbe;
import app.discovery.AudioMonitorController;
import app.discovery.GattServiceHolder;
import app.discovery.HotspotPlugin;
import app.discovery.LocalProxy;
import app.discovery.PermissionRequest;
import app.discovery.UwbMethodHandler;
import app.discovery.WifiHotspotSession;

import app.mp4.recording.RecordingWriter;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import app.state.ConnectionState;
import app.state.StateHolder;

import app.threading.MainThread;

import compat.DeferredCallback;
import compat.TrackSpec;

import kotlin.jvm.functions.Function0;

import player.ControllerState;


import android.app.Activity;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.work.Configuration;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.EnqueueRunnable;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public final class TaskRunner implements Function0 {
    /**
     * Selects the branch in invoke; any value outside 0 to 18 falls to the default branch, which
     * ignores target.
     */
    public final int kind;

    /**
     * Input for the selected branch; its required type differs per kind, and the default branch
     * never reads it.
     */
    public final Object target;

    public TaskRunner(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ArrivalScheduler scheduler = (ArrivalScheduler) this.target;
                SupportSQLiteOpenHelper helper;
                // Only a named database with the no-backup flag set goes under
                // getNoBackupFilesDir; for example, name "a.db" becomes the absolute path of a.db
                // in that directory, while a null name or a cleared flag passes the name through
                // unchanged.
                if (scheduler.name != null && scheduler.noBackupDir) {
                    Context context = scheduler.context;
                    String name = scheduler.name;
                    File dir = context.getNoBackupFilesDir();
                    helper = new FrameworkSQLiteOpenHelper(scheduler.context, new File(dir, name).getAbsolutePath(), scheduler.errorListener, false, scheduler.compat);
                } else {
                    helper = new FrameworkSQLiteOpenHelper(scheduler.context, scheduler.name, scheduler.errorListener, false, scheduler.compat);
                }
                // Applied before the helper is returned, so the caller receives it already
                // configured.
                helper.setWriteAheadLoggingEnabled(scheduler.writeAheadLogging);
                return helper;
            case 1:
                return PackageProbe.describeApk((PackageProbe) this.target);
            case 2:
                ((CountDownLatch) this.target).countDown();
                return kotlin.Unit.INSTANCE;
            case 3:
                MainThread wrappedMainThread = (MainThread) ((ControllerState) this.target).mainThread;
                // The grant is read through the request stored on the main-thread wrapper, not
                // through target itself, and null is passed as the second argument.
                return wrappedMainThread.dispatch(((PermissionRequest) wrappedMainThread.request).grant, null);
            case 4:
                return ((PermissionRequest) this.target).connection;
            case 5:
                // Inverted: true while the handler reports its activity as not resumed.
                return Boolean.valueOf(!((UwbMethodHandler) this.target).isActivityResumed());
            case 6:
                return ((AudioMonitorController) this.target).isReady();
            case 7:
                return ((LocalProxy) this.target).stopped.get();
            case 8:
                ((kotlin.jvm.functions.Function1) this.target).invoke(null);
                return kotlin.Unit.INSTANCE;
            case 9:
                ((kotlin.jvm.functions.Function2) this.target).invoke(null, null);
                return kotlin.Unit.INSTANCE;
            case 10:
                ((WifiHotspotSession) this.target).reportError("CONNECTION");
                return kotlin.Unit.INSTANCE;
            case 11:
                Activity top = ((HotspotPlugin) this.target).activity;
                // False when no activity is stored, so a null activity counts as lacking focus.
                return Boolean.valueOf(top != null && top.hasWindowFocus());
            case 12:
                WorkContinuationImpl severance = (WorkContinuationImpl) this.target;
                WorkManagerImpl workManager = severance.getWorkManagerImpl();
                WorkDatabase workDatabase = workManager.getWorkDatabase();
                Set allIds = new HashSet();
                allIds.addAll(severance.getIds());
                Set ids = WorkContinuationImpl.prerequisitesFor(severance);
                Iterator iterator = allIds.iterator();
                boolean has = false;
                while (true) {
                    // Reaching the end of the ids without a match means no cycle was found.
                    if (!iterator.hasNext()) {
                        allIds.removeAll(severance.getIds());
                        break;
                    }

                    // The first id from getIds() that is also in the set from prerequisitesFor stops
                    // the loop and is reported as a cycle.
                    if (ids.contains(iterator.next())) {
                        has = true;
                        break;
                    }

                }
                if (has) {
                    throw new IllegalStateException("WorkContinuation has cycles (" + ((Object) severance) + ")");
                }
                Configuration workTaskExecutor = workManager.getConfiguration();
                // addToDatabase checks the content-URI trigger limits and enqueues the continuation
                // in one transaction: endTransaction sits in finally and runs even when a call
                // throws, and setTransactionSuccessful is reached only when both calls succeed.
                boolean needsScheduling = EnqueueRunnable.addToDatabase(severance);
                // Scheduling happens only after the transaction has ended, and only when
                // addToDatabase reported it was needed.
                if (needsScheduling) {
                    Schedulers.schedule(workTaskExecutor, workDatabase, workManager.getSchedulers());
                }
                return kotlin.Unit.INSTANCE;
            case 13:
                ((Function0) this.target).invoke();
                return kotlin.Unit.INSTANCE;
            case 14:
                // Inverted flag: true until the plugin is marked released.
                return Boolean.valueOf(!((BlePlugin) this.target).released);
            case 15:
                SecureStorageWorker execution = (SecureStorageWorker) this.target;
                // A closed server yields null without touching the underlying GATT server.
                if (((ble.GattServerSession.Server) execution.primary).closed) {
                    return null;
                }
                // Matching is by UUID only, so the returned service object may be a different
                // instance from secondary.
                return ((BluetoothGattServer) ((ble.GattServerSession.Server) execution.primary).gattServer).getService(((BluetoothGattService) execution.secondary).getUuid());
            case 16:
                GattServiceHolder wrappedServiceProvider = (GattServiceHolder) this.target;
                // True only when the provider reports true and either the holder is not connected
                // or the writeCallback runner returns the very same object stored in context.
                // Identity is compared with ==, so an equal but distinct service gives false.
                // Short-circuiting means writeCallback is not invoked when the provider is false
                // or the holder is not connected.
                return Boolean.valueOf(((Boolean) ((BooleanProvider) wrappedServiceProvider.gattCallback).b()).booleanValue() && (!wrappedServiceProvider.connected || ((TaskRunner) wrappedServiceProvider.writeCallback).invoke() == ((BluetoothGattService) wrappedServiceProvider.context)));
            case 17:
                return new TrackSpec((DeferredCallback) this.target);
            case 18:
                ConnectionState channel = ((StateHolder) this.target).state;
                // True when the state is disconnected, and also when it is connected but still
                // pending.
                return Boolean.valueOf(!channel.isConnected() || channel.isPending());
            default:
                // Each call opens a new, separate in-memory database; nothing is shared between
                // calls.
                return android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(":memory:", null);
        }
    }
}
