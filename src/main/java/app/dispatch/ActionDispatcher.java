/*
 * Packs many small callbacks into one Function1: invoke picks a branch by kind and applies it to
 * two captured operands and the call argument. Each branch casts first, second and the argument to
 * fixed types, so an operand of the wrong type for its kind fails with ClassCastException only
 * when invoke runs. The branches cover handler cancellation, Flutter result replies, discovery and
 * BLE follow-ups, directory permission checks, and single-row work database writes on a supplied
 * connection. Most branches return Unit. Kind 15 returns a row count, and unmatched kinds return
 * whatever LocalAuthPlugin.a returns.
 */
package app.dispatch;

import kotlinx.coroutines.Job;

import kotlinx.coroutines.channels.ProducerScope;

import app.discovery.PackageProbe;
import app.discovery.ServiceRegistration;
import app.discovery.PreviewSession;
import app.discovery.BeaconNoticeController;
import app.discovery.SocketRelay;
import app.discovery.RevocationStore;
import app.discovery.Journal;
import app.discovery.HotspotSessionBase;
import app.discovery.ServiceRequest;

import app.work.RowChanges;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;

import android.net.nsd.NsdServiceInfo;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;


import ble.BleController;
import app.ble.channel.GattService;
import ble.BleConnection;
import ble.BleHost;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import fr.talremex.nonetchat.DiscoveryService;

import androidx.work.impl.model.SystemIdInfoDao;
import androidx.work.impl.model.WorkNameDao;
import androidx.work.impl.model.WorkTag;
import androidx.work.impl.model.WorkTagDao;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.localauth.AuthResult;
import io.flutter.plugins.localauth.LocalAuthPlugin;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import app.playback.dispatch.BackgroundTask;

import kotlin.coroutines.Continuation;

public final class ActionDispatcher implements Function1 {
    /**
     * First captured operand. Its type depends on kind, for example a HandlerOwner for kind 0 or a
     * File for kind 2.
     */
    public final Object first;
    public final Object second;
    /**
     * Selects the branch in invoke. Values 0 to 18 have their own branches; any other value,
     * negative or above 18, falls to the local-auth default.
     */
    public final int kind;

    @Override
    public final Object invoke(Object argument) {
        int i = this.kind;
        // Kind 0 removes a pending DelayedRunnable from the owner's handler and ignores the
        // argument.
        if (i == 0) {
            // The owner is kotlinx's HandlerContext, whose handler is private, so it is read by
            // reflection.
            try {
                java.lang.reflect.Field handler = kotlinx.coroutines.android.HandlerContext.class.getDeclaredField("handler");
                handler.setAccessible(true);
                ((android.os.Handler) handler.get((kotlinx.coroutines.android.HandlerContext) this.first)).removeCallbacks((Runnable) this.second);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return Unit.INSTANCE;
        }
        // Shared return value for every branch that produces no result.
        Unit unit = Unit.INSTANCE;
        if (i == 1) {
            PackageProbe packageProbe = (PackageProbe) this.first;
            MethodChannel.Result result = (MethodChannel.Result) this.second;
            // Kind 1 treats a non-null Throwable argument as failure and reports UNAVAILABLE;
            // otherwise it answers success with null.
            if (((Throwable) argument) != null) {
                // Calling getClass throws NullPointerException when the probe is null; the
                // returned value is unused.
                packageProbe.getClass();
                result.error("UNAVAILABLE", "Installed application unavailable", null);
            } else {
                result.success(null);
            }
            return unit;
        }
        // Kind 2 is handled in the final else branch near the end.
        if (i != 2) {
            if (i == 3) {
                PreviewSession previewSession = (PreviewSession) this.first;
                BeaconNoticeController beaconNoticeController = (BeaconNoticeController) this.second;
                // Kind 3 receives a Boolean. When it is true, the session's service registration
                // is detached and the notice is restarted before the pending request is resolved.
                boolean booleanValue = ((Boolean) argument).booleanValue();
                if (booleanValue) {
                    try {
                        ServiceRegistration serviceRegistration = previewSession.channel;
                        DiscoveryService currentService = DiscoveryService.current;
                        DiscoveryService registeredService = serviceRegistration.service;
                        if (registeredService != null) {
                            // The service's registration is cleared only if it still points at
                            // this registration, and the service is shut down only if it is also
                            // the current one.
                            if (registeredService.registration == serviceRegistration) {
                                registeredService.registration = null;
                                if (DiscoveryService.current == registeredService) {
                                    registeredService.shutdown();
                                }
                            }
                            // The registration's back-reference is dropped whether or not the
                            // service still pointed at it.
                            serviceRegistration.service = null;
                        }
                        beaconNoticeController.session = null;
                        beaconNoticeController.noticeRestarter.restart();
                    } catch (Exception e) {
                        // On any exception the session is reattached and the request resolves as
                        // false, returning early so the resolve below is skipped.
                        beaconNoticeController.session = previewSession;
                        BeaconNoticeController.resolvePending(previewSession, false);
                        return unit;
                    }
                }
                // Reached for false input and after a successful teardown; resolves with the
                // original boolean.
                BeaconNoticeController.resolvePending(previewSession, booleanValue);
            } else if (i == 4) {
                // Kind 4 clears the dispatcher's active job if it is the node's next check, then
                // lets the dispatcher flush.
                Journal serialDispatcher = (Journal) this.first;
                Ref.ObjectRef linkNode = (Ref.ObjectRef) this.second;
                Job currentJob = serialDispatcher.getActiveDrain();
                Object nextCheck = linkNode.element;

                // An unset next is reported through the helper; the throw null guarantees this
                // branch never continues past it.
                if (nextCheck == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("next");
                    throw null;
                }

                // Identity comparison, so only that exact job object is cleared.
                if (currentJob == (Job) nextCheck) {
                    serialDispatcher.setActiveDrain(null);
                }
                // Flush runs even when a different job is active.
                serialDispatcher.tryFlush();
            } else if (i == 5) {
                // Kind 5 receives the proxy port and answers the pending Flutter call with a map
                // of the port and the relay token.
                HotspotSessionBase task = (HotspotSessionBase) this.first;
                SocketRelay proxy = (SocketRelay) this.second;
                Integer port = (Integer) argument;

                // Calling getClass throws NullPointerException on a null port before the map is
                // built.
                port.getClass();
                Map result = MapsKt.mapOf(new Pair[]{
                        new Pair("proxyPort", port),
                        new Pair("proxySecret", proxy.token)
                });

                // The pending result is taken and nulled before it is answered, so a later
                // completion for the same task finds nothing to answer.
                if (task.plugin.isCurrent(task)) {
                    MethodChannel.Result pendingResult = task.result;
                    task.result = null;
                    if (pendingResult != null) {
                        pendingResult.success(result);
                    }
                }
            } else if (i == 6) {
                // Kind 6 hands the resolved NsdServiceInfo to the static resolve handler, together
                // with the captured callback and discovery.
                nsd.NsdDiscovery.onResolved((callbacks.ServiceCallback) this.first, (nsd.NsdDiscovery) this.second, (NsdServiceInfo) argument);
            } else {
                if (i != 7) {
                    if (i == 8) {
                        // Kind 8 posts the result handling to the host's handler instead of
                        // running it inline, as ResultDispatcher kind 6 does (BackgroundTask 28).
                        app.ble.channel.CallbackDispatcher bleHost = (app.ble.channel.CallbackDispatcher) this.first;
                        ((app.listeners.TaskRunner) bleHost.handler).handler.post(new BackgroundTask(argument, (MethodChannel.Result) this.second, bleHost, 28));
                    } else if (i == 9) {
                        BleConnection bleConnection = (BleConnection) this.first;
                        BleHost bleHost2 = (BleHost) this.second;
                        Object outcome = argument;
                        // Kind 9 closes the captured connection only when the outcome is not a
                        // Result.Failure and a connection exists; failures leave it open.
                        if (!(outcome instanceof Result.Failure)) {
                            if (bleConnection != null) {
                                bleHost2.closeConnection(bleConnection, false, new coroutines.CallbackAction(19));
                            }
                        }
                    } else if (i != 10) {
                        // Kinds 11 to 18 receive a database connection as the argument and
                        // null-check it before touching any DAO or statement.
                        switch (i) {
                            // Cases 11 to 14, 17 and 18 each insert the captured entity through
                            // its DAO's insert adapter on the given connection.
                            case 11: {
                                androidx.work.impl.model.DependencyDao dependencyDao = (androidx.work.impl.model.DependencyDao) this.first;
                                androidx.work.impl.model.Dependency dependency = (androidx.work.impl.model.Dependency) this.second;
                                androidx.sqlite.db.SupportSQLiteDatabase connection = (androidx.sqlite.db.SupportSQLiteDatabase) argument;
                                Intrinsics.checkNotNullParameter(connection, "_connection");
                                dependencyDao.insertDependency(dependency);
                                return unit;
                            }
                            case 12: {
                                androidx.work.impl.model.PreferenceDao preferenceDao = (androidx.work.impl.model.PreferenceDao) this.first;
                                androidx.work.impl.model.Preference preference = (androidx.work.impl.model.Preference) this.second;
                                androidx.sqlite.db.SupportSQLiteDatabase connection = (androidx.sqlite.db.SupportSQLiteDatabase) argument;
                                Intrinsics.checkNotNullParameter(connection, "_connection");
                                preferenceDao.insertPreference(preference);
                                return unit;
                            }
                            case 13: {
                                SystemIdInfoDao systemIdInfoDao = (SystemIdInfoDao) this.first;
                                androidx.work.impl.model.SystemIdInfo systemIdInfo = (androidx.work.impl.model.SystemIdInfo) this.second;
                                androidx.sqlite.db.SupportSQLiteDatabase connection = (androidx.sqlite.db.SupportSQLiteDatabase) argument;
                                Intrinsics.checkNotNullParameter(connection, "_connection");
                                systemIdInfoDao.insertSystemIdInfo(systemIdInfo);
                                return unit;
                            }
                            case 14: {
                                WorkNameDao workNameDao = (WorkNameDao) this.first;
                                androidx.work.impl.model.WorkName workName = (androidx.work.impl.model.WorkName) this.second;
                                androidx.sqlite.db.SupportSQLiteDatabase connection = (androidx.sqlite.db.SupportSQLiteDatabase) argument;
                                Intrinsics.checkNotNullParameter(connection, "_connection");
                                workNameDao.insert(workName);
                                return unit;
                            }
                            case 15: {
                                androidx.work.WorkInfo.State workQueries = (androidx.work.WorkInfo.State) this.first;
                                String workSpecId = (String) this.second;
                                androidx.sqlite.db.SupportSQLiteDatabase connection = (androidx.sqlite.db.SupportSQLiteDatabase) argument;
                                Intrinsics.checkNotNullParameter(connection, "_connection");
                                // Kind 15 updates the state column of one workspec row. The state
                                // value is converted from the captured WorkQueries, and the
                                // statement is closed in finally even if binding or stepping
                                // throws.
                                androidx.sqlite.db.SupportSQLiteStatement prepare = connection.compileStatement("UPDATE workspec SET state=? WHERE id=?");
                                int changed;
                                try {
                                    prepare.bindLong(1, androidx.work.impl.model.WorkTypeConverters.stateToInt(workQueries));
                                    prepare.bindString(2, workSpecId);
                                    prepare.executeUpdateDelete();
                                    changed = RowChanges.changedRows(connection);
                                } finally {
                                    kotlin.io.CloseableKt.closeFinally(prepare, null);
                                }
                                // Returned boxed. Apart from the default, this is the only branch
                                // whose result is not Unit.
                                return Integer.valueOf(changed);
                            }
                            case 16: {
                                androidx.work.Data workData = (androidx.work.Data) this.first;
                                String workSpecId = (String) this.second;
                                androidx.sqlite.db.SupportSQLiteDatabase connection = (androidx.sqlite.db.SupportSQLiteDatabase) argument;
                                Intrinsics.checkNotNullParameter(connection, "_connection");
                                androidx.sqlite.db.SupportSQLiteStatement prepare = connection.compileStatement("UPDATE workspec SET output=? WHERE id=?");
                                try {
                                    androidx.work.Data emptyData = androidx.work.Data.EMPTY;
                                    // The captured work data is serialised to bytes and stored as
                                    // the output blob of the row with that id.
                                    prepare.bindBlob(1, androidx.work.Data.toByteArrayInternalV1(workData));
                                    prepare.bindString(2, workSpecId);
                                    prepare.executeUpdateDelete();
                                    return unit;
                                } finally {
                                    kotlin.io.CloseableKt.closeFinally(prepare, null);
                                }
                            }
                            case 17: {
                                androidx.work.impl.model.WorkProgressDao workProgressDao = (androidx.work.impl.model.WorkProgressDao) this.first;
                                androidx.work.impl.model.WorkProgress workProgress = (androidx.work.impl.model.WorkProgress) this.second;
                                androidx.sqlite.db.SupportSQLiteDatabase connection = (androidx.sqlite.db.SupportSQLiteDatabase) argument;
                                Intrinsics.checkNotNullParameter(connection, "_connection");
                                workProgressDao.insert(workProgress);
                                return unit;
                            }
                            case 18: {
                                WorkTagDao workTagDao = (WorkTagDao) this.first;
                                WorkTag workTag = (WorkTag) this.second;
                                androidx.sqlite.db.SupportSQLiteDatabase connection = (androidx.sqlite.db.SupportSQLiteDatabase) argument;
                                Intrinsics.checkNotNullParameter(connection, "_connection");
                                workTagDao.insert(workTag);
                                return unit;
                            }
                            default:
                                // Any kind not matched above delegates to LocalAuthPlugin.a and
                                // returns its result unchanged.
                                return LocalAuthPlugin.a((LocalAuthPlugin) this.first, (Continuation) this.second, (AuthResult) argument);
                        }
                    } else {
                        // Kind 10 turns a successful list of BleDevice items into their names, or
                        // null on failure, and passes the list to BleController.
                        Ref.BooleanRef workSpec = (Ref.BooleanRef) this.first;
                        ServiceRequest workSpecHolder = (ServiceRequest) this.second;
                        int state = BleController.stateFlag;
                        Object outcome = argument;

                        // A Result.Failure becomes null, leaving devices null. Any other value must
                        // be a List, or the cast throws.
                        Iterable iterable = (List) (outcome instanceof Result.Failure ? null : outcome);
                        ArrayList devices = null;
                        if (iterable != null) {
                            // Presized with collectionSizeOrDefault so the name list avoids
                            // regrowth.
                            ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));

                            for (Object item : iterable) {
                                names.add(((GattService) item).uuid);
                            }
                            devices = names;
                        }

                        BleController.deliverDeviceNames(workSpec, workSpecHolder, devices);
                    }
                } else {
                    // Kind 7 cancels the ranging controller first and then offers the ranging
                    // result to the producer channel. It is WorkManager's network-constraint
                    // callback (its timeout job and the constraint state), as ResultDispatcher kind 5.
                    kotlinx.coroutines.Job uwbRangingController = (kotlinx.coroutines.Job) this.first;
                    ProducerScope producerScope = (ProducerScope) this.second;
                    androidx.work.impl.constraints.ConstraintsState rangingResult = (androidx.work.impl.constraints.ConstraintsState) argument;
                    uwbRangingController.cancel((java.util.concurrent.CancellationException) null);
                    kotlinx.coroutines.channels.ChannelsKt.trySendBlocking(producerScope, rangingResult);
                }
            }
        } else {
            // Kind 2 checks that the descriptor is a directory owned by this app with restricted
            // permissions, then fsyncs it. Every other outcome throws.
            File file = (File) this.first;
            RevocationStore storagePaths = (RevocationStore) this.second;
            FileDescriptor descriptor = (FileDescriptor) argument;
            try {
                StructStat stat = Os.fstat(descriptor);
                if (OsConstants.S_ISDIR(stat.st_mode)) {
                    int mode = stat.st_mode;
                    int ownerUid = stat.st_uid;
                    int groupId = stat.st_gid;
                    int myUid = android.os.Process.myUid();
                    int myGid = Os.getgid();
                    // Example: mode 0700 passes the owner test, since 0700 masked with 0700 equals
                    // 448. Mode 0750 fails for an ordinary directory because it has group bits,
                    // but passes for the shared directory when the gid matches and the other read
                    // and write bits (6) are clear. Mode 0706 fails for both.
                    boolean isSharedDir = Intrinsics.areEqual(file, storagePaths.noBackupDir);
                    // Directory must be owned by this app with full owner access; the shared directory
                    // may also be open to the app's group, any other directory to nobody else.
                    if (ownerUid == myUid && (mode & 0x1c0) == 448
                            && (isSharedDir ? groupId == myGid && (mode & 6) == 0 : (mode & 0x3f) == 0)) {
                        // The fsync is only reached after every ownership and mode check has
                        // passed.
                        Os.fsync(descriptor);
                        return unit;
                    }
                }
            } catch (ErrnoException e) {
                // ErrnoException from fstat or fsync leaves unchanged as the same object, not
                // wrapped in another exception.
                throw sneakyThrow(e);
            }
            // Non-directories and permission or ownership mismatches both end here.
            throw new IllegalStateException("Check failed.");
        }
        // Kinds 3 to 10 fall through to this Unit return.
        return unit;
    }

    /**
     * Nothing is validated here; kind and operand types are checked only by the casts in invoke.
     */
    public ActionDispatcher(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast a no-op, so the original exception object is thrown. The
        // declared return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
