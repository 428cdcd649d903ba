/*
 * Runs a one-argument callback whose work is chosen by kind. owner and payload hold the values it
 * was built with, and the argument is the result it receives. Kinds 0, 3, 6 and 8 pass outcomes on
 * toward a Flutter method result or a GATT request. Kind 1 checks a directory descriptor's
 * ownership and mode before syncing it, 2 advances a task queue, 4 and 5 forward a resolved
 * service or a constraints state, 7 closes a BLE connection, and 9 to 16 write WorkManager rows.
 * Any other kind removes a runnable from a Handler, and one catch around every case rethrows the
 * same Throwable unchanged.
 */
package app.discovery;

import android.net.nsd.NsdServiceInfo;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import app.ble.channel.CallbackDispatcher;
import app.ble.channel.GattCallbackHandler3;
import app.ble.channel.GattService;
import app.ble.channel.ObserverHub;
import app.playback.dispatch.BackgroundTask;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;
import nsd.ServiceDescriptor;
import nsdplugin.ChannelState;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ResultDispatcher implements kotlin.jvm.functions.Function1 {
   public final int kind;
   public final Object owner;
   public final Object payload;

   /** Kind 3's name at its caller (TaskRunnable kind 8): the proxy's bound port. */
   public final void deliver(int port) {
      invoke(port);
   }

   public ResultDispatcher(int kind, Object owner, Object payload) {
      this.kind = kind;
      this.owner = owner;
      this.payload = payload;
   }

   @Override
   public final Object invoke(Object value) {
      try {
         Unit unit = Unit.INSTANCE;
         switch(this.kind) {
         case 0: {
            PackageProbe plugin = (PackageProbe)this.owner;
            MethodChannel.Result result = (MethodChannel.Result)this.payload;
            // A non-null Throwable argument means failure and gets the UNAVAILABLE error; anything
            // else replies success with null.
            if ((Throwable)value != null) {
               // getClass() is called only so that a null plugin throws NullPointerException.
               plugin.getClass();
               result.error("UNAVAILABLE", "Installed application unavailable", (Object)null);
            } else {
               result.success(null);
            }
            return unit;
         }
         case 1: {
            File directory = (File)this.owner;
            RevocationStore layout = (RevocationStore)this.payload;
            FileDescriptor descriptor = (FileDescriptor)value;
            Intrinsics.checkNotNullParameter(descriptor, "fd");
            // Anything but a directory, a directory owned by another uid, or a mode outside the
            // rules below ends in IllegalStateException.
            StructStat stat = Os.fstat(descriptor);
            if (OsConstants.S_ISDIR(stat.st_mode)) {
               // The masks are octal values written in hex: 0x1c0 and 448 are 0700, 6 is 0006 and
               // 0x3f is 0077. Example: 0750 passes as root when the gid matches, since others
               // hold no bits, but fails anywhere else because 0750 & 077 is 050; 0755 fails even
               // as root because 0755 & 6 is 4.
               int mode = stat.st_mode;
               int uid = stat.st_uid;
               int gid = stat.st_gid;
               int myUid = android.os.Process.myUid();
               int myGid = Os.getgid();
               // File.equals compares path names, so the root rule applies only when directory has
               // the same path as noBackupDir.
               boolean isRoot = Intrinsics.areEqual(directory, layout.noBackupDir);
               // the owner needs full access; the root may belong to our group but must not be readable or writable by others,
               // every other directory must grant nothing to group or others
               if (uid == myUid && (mode & 0x1c0) == 448
                       && (isRoot ? gid == myGid && (mode & 6) == 0 : (mode & 0x3f) == 0)) {
                  // fsync runs only after every check passes, so nothing is flushed for a rejected
                  // directory.
                  Os.fsync(descriptor);
                  return unit;
               }
            }
            throw new IllegalStateException("Check failed.");
         }
         case 2: {
            TaskQueue queue = (TaskQueue)this.owner;
            kotlin.jvm.internal.Ref.ObjectRef next = (kotlin.jvm.internal.Ref.ObjectRef)this.payload;
            kotlinx.coroutines.Deferred current = queue.current;
            Object nextJob = next.element;
            // next.element must be set before this callback runs.
            if (nextJob == null) {
               Intrinsics.throwUninitializedPropertyAccessException("next");
               throw null;
            }
            // current is cleared only if it is still the job this callback was made for, so a
            // newer job already installed is kept; scheduleNext runs either way.
            if (current == (kotlinx.coroutines.Deferred)nextJob) {
               queue.current = null;
            }
            queue.scheduleNext();
            return unit;
         }
         case 3: {
            HotspotSessionBase call = (HotspotSessionBase)this.owner;
            LocalProxy server = (LocalProxy)this.payload;
            Integer port = (Integer)value;
            port.getClass();
            // The reply maps proxyPort to the bound port and proxySecret to the server's secret;
            // port.getClass() above only rejects a null port.
            Map map = MapsKt.mapOf(new Pair[]{new Pair("proxyPort", port), new Pair("proxySecret", server.secret)});
            // Only the plugin's current call answers, and result is cleared before success, so a
            // reply is sent at most once.
            if (call.plugin.isCurrent(call)) {
               MethodChannel.Result pending = call.result;
               call.result = null;
               if (pending != null) {
                  pending.success(map);
               }
            }
            return unit;
         }
         case 4:
            ChannelState.onServiceResolved((ServiceDescriptor)this.owner, (ChannelState)this.payload, (NsdServiceInfo)value);
            return unit;
         case 5: {
            kotlinx.coroutines.Job job = (kotlinx.coroutines.Job)this.owner;
            kotlinx.coroutines.channels.ProducerScope channel = (kotlinx.coroutines.channels.ProducerScope)this.payload;
            androidx.work.impl.constraints.ConstraintsState item = (androidx.work.impl.constraints.ConstraintsState)value;
            // The job is cancelled before the state is sent; trySendBlocking can block this thread
            // while the channel is full.
            job.cancel((java.util.concurrent.CancellationException)null);
            kotlinx.coroutines.channels.ChannelsKt.trySendBlocking(channel, item);
            return unit;
         }
         case 6: {
            CallbackDispatcher dispatcher = (CallbackDispatcher)this.owner;
            MethodChannel.Result result = (MethodChannel.Result)this.payload;
            Object outcome = value;
            ((app.listeners.TaskRunner)dispatcher.handler).handler.post(new BackgroundTask(outcome, result, dispatcher, 28));
            return unit;
         }
         case 7: {
            ble.BleConnection hub = (ble.BleConnection)this.owner;
            ble.BleHost dispatcher = (ble.BleHost)this.payload;
            // Closes the connection only after a successful result and only when there is a
            // connection to close.
            if (!(value instanceof kotlin.Result.Failure) && hub != null) {
               dispatcher.closeConnection(hub, false, new coroutines.CallbackAction(18));
            }
            return unit;
         }
         case 8: {
            kotlin.jvm.internal.Ref.BooleanRef flag = (kotlin.jvm.internal.Ref.BooleanRef)this.owner;
            ServiceRequest request = (ServiceRequest)this.payload;
            Object outcome = value;
            int marker = GattCallbackHandler3.initMarker;
            Object outcomeValue = outcome;
            // A Failure or a null success delivers null; otherwise each service is reduced to its
            // uuid in the same order, so [s1, s2] becomes [s1.uuid, s2.uuid].
            boolean failed = outcomeValue instanceof kotlin.Result.Failure;
            if (!failed) {
               ArrayList list = null;
               Iterable services = (List)outcomeValue;
               if (services != null) {
                  list = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(services, 10));
                  for (GattService service : (Iterable<GattService>)services) {
                     list.add(service.uuid);
                  }
               }
               GattCallbackHandler3.deliverServices(flag, request, list);
            } else {
               GattCallbackHandler3.deliverServices(flag, request, null);
            }
            return unit;
         }
         case 9: {
            androidx.work.impl.model.DependencyDao_Impl dao = (androidx.work.impl.model.DependencyDao_Impl)this.owner;
            androidx.work.impl.model.Dependency entity = (androidx.work.impl.model.Dependency)this.payload;
            androidx.sqlite.db.SupportSQLiteDatabase connection = (androidx.sqlite.db.SupportSQLiteDatabase)value;
            // The connection is only null-checked and the row goes in through the dao, as in kinds
            // 10, 11, 12, 15 and 16.
            Intrinsics.checkNotNullParameter(connection, "_connection");
            dao.insertDependency(entity);
            return unit;
         }
         case 10: {
            androidx.work.impl.model.PreferenceDao_Impl dao = (androidx.work.impl.model.PreferenceDao_Impl)this.owner;
            androidx.work.impl.model.Preference entity = (androidx.work.impl.model.Preference)this.payload;
            androidx.sqlite.db.SupportSQLiteDatabase connection = (androidx.sqlite.db.SupportSQLiteDatabase)value;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            dao.insertPreference(entity);
            return unit;
         }
         case 11: {
            androidx.work.impl.model.SystemIdInfoDao_Impl dao = (androidx.work.impl.model.SystemIdInfoDao_Impl)this.owner;
            androidx.work.impl.model.SystemIdInfo entity = (androidx.work.impl.model.SystemIdInfo)this.payload;
            androidx.sqlite.db.SupportSQLiteDatabase connection = (androidx.sqlite.db.SupportSQLiteDatabase)value;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            dao.insertSystemIdInfo(entity);
            return unit;
         }
         case 12: {
            androidx.work.impl.model.WorkNameDao_Impl dao = (androidx.work.impl.model.WorkNameDao_Impl)this.owner;
            androidx.work.impl.model.WorkName entity = (androidx.work.impl.model.WorkName)this.payload;
            androidx.sqlite.db.SupportSQLiteDatabase connection = (androidx.sqlite.db.SupportSQLiteDatabase)value;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            dao.insert(entity);
            return unit;
         }
         case 13: {
            androidx.work.WorkInfo.State state = (androidx.work.WorkInfo.State)this.owner;
            String id = (String)this.payload;
            androidx.sqlite.db.SupportSQLiteDatabase connection = (androidx.sqlite.db.SupportSQLiteDatabase)value;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            // Stores the state as the integer from stateToInt and returns the changed-row count
            // instead of Unit; the statement is closed in finally even when binding or executing
            // throws.
            androidx.sqlite.db.SupportSQLiteStatement statement = connection.compileStatement("UPDATE workspec SET state=? WHERE id=?");
            int changed;
            try {
               statement.bindLong(1, androidx.work.impl.model.WorkTypeConverters.stateToInt(state));
               statement.bindString(2, id);
               changed = statement.executeUpdateDelete();
            } finally {
               statement.close();
            }
            return changed;
         }
         case 14: {
            androidx.work.Data output = (androidx.work.Data)this.owner;
            String id = (String)this.payload;
            androidx.sqlite.db.SupportSQLiteDatabase connection = (androidx.sqlite.db.SupportSQLiteDatabase)value;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            // output is serialized with toByteArrayInternalV1 into the blob column; the
            // changed-row count is discarded, so an unknown id goes unreported.
            androidx.sqlite.db.SupportSQLiteStatement statement = connection.compileStatement("UPDATE workspec SET output=? WHERE id=?");
            try {
               androidx.work.Data empty = androidx.work.Data.EMPTY;
               statement.bindBlob(1, androidx.work.Data.toByteArrayInternalV1(output));
               statement.bindString(2, id);
               statement.executeUpdateDelete();
            } finally {
               statement.close();
            }
            return unit;
         }
         case 15: {
            androidx.work.impl.model.WorkSpecDao_Impl dao = (androidx.work.impl.model.WorkSpecDao_Impl)this.owner;
            androidx.work.impl.model.WorkSpec entity = (androidx.work.impl.model.WorkSpec)this.payload;
            androidx.sqlite.db.SupportSQLiteDatabase connection = (androidx.sqlite.db.SupportSQLiteDatabase)value;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            dao.insertWorkSpec(entity);
            return unit;
         }
         case 16: {
            androidx.work.impl.model.WorkTagDao_Impl dao = (androidx.work.impl.model.WorkTagDao_Impl)this.owner;
            androidx.work.impl.model.WorkTag entity = (androidx.work.impl.model.WorkTag)this.payload;
            androidx.sqlite.db.SupportSQLiteDatabase connection = (androidx.sqlite.db.SupportSQLiteDatabase)value;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            dao.insert(entity);
            return unit;
         }
         default: {
            // Reached by every kind outside 0 to 16, negative ones included.
            android.os.Handler context = (android.os.Handler)this.owner;
            Runnable task = (Runnable)this.payload;
            context.removeCallbacks(task);
            return unit;
         }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /** Rethrows checked exceptions such as ErrnoException without declaring them. */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Because of erasure the cast to T checks nothing, so the original Throwable is thrown as
      // is; the RuntimeException return type only lets callers write throw.
      throw (T)thrown;
   }
}
