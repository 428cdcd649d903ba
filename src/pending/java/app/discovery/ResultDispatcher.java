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
import m5.Intrinsics;
import nsd.ServiceDescriptor;
import nsdplugin.ChannelState;
import X4.Pair;
import X4.Unit;
import Y4.MapsKt;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * kind selects the behaviour, and each case casts owner and payload to its own types.
 */
public final class ResultDispatcher implements l5.l_2 {
   public final int kind;
   public final Object owner;
   public final Object payload;

   public ResultDispatcher(int kind, Object owner, Object payload) {
      this.kind = kind;
      this.owner = owner;
      this.payload = payload;
   }

   @Override
   public final Object a(Object value) {
      try {
         Unit unit = Unit.a;
         switch(this.kind) {
         case 0: {
            Mp4Box plugin = (Mp4Box)this.owner;
            MethodChannel.Result result = (MethodChannel.Result)this.payload;
            // Only success(null) or UNAVAILABLE is ever sent.
            if ((Throwable)value != null) {
               plugin.getClass();
               result.error("UNAVAILABLE", "Installed application unavailable", (Object)null);
            } else {
               result.success(null);
            }
            return unit;
         }
         case 1: {
            File directory = (File)this.owner;
            StorageLayout layout = (StorageLayout)this.payload;
            FileDescriptor descriptor = (FileDescriptor)value;
            Intrinsics.checkNotNullParameter(descriptor, "fd");
            StructStat stat = Os.fstat(descriptor);
            // A descriptor that is not a directory fails the check as well.
            if (OsConstants.S_ISDIR(stat.st_mode)) {
               int mode = stat.st_mode;
               int uid = stat.st_uid;
               int gid = stat.st_gid;
               int myUid = android.os.Process.myUid();
               int myGid = Os.getgid();
               boolean isRoot = Intrinsics.areEqual(directory, layout.rootDir);
               // the owner needs full access; the root may belong to our group but must not be readable or writable by others,
               // every other directory must grant nothing to group or others
               if (uid == myUid && (mode & 0x1c0) == 448
                       && (isRoot ? gid == myGid && (mode & 6) == 0 : (mode & 0x3f) == 0)) {
                  // fsync runs only after every check passes. Otherwise IllegalStateException is
                  // thrown.
                  Os.fsync(descriptor);
                  return unit;
               }
            }
            throw new IllegalStateException("Check failed.");
         }
         case 2: {
            TaskQueue queue = (TaskQueue)this.owner;
            m5.q next = (m5.q)this.payload;
            x5.y_2 current = queue.current;
            Object nextJob = next.k;
            // next.k must be set before this callback runs.
            if (nextJob == null) {
               Intrinsics.throwUninitializedPropertyAccessException("next");
               throw null;
            }
            // current is cleared only if it is still the job that just finished, so a newer job is
            // kept. The next job is scheduled either way.
            if (current == (x5.y_2)nextJob) {
               queue.current = null;
            }
            queue.scheduleNext();
            return unit;
         }
         case 3: {
            PendingCall call = (ProxyStartCall)this.owner;
            ProxyServer server = (ProxyServer)this.payload;
            Integer port = (Integer)value;
            // The port must be non-null.
            port.getClass();
            Map map = MapsKt.o0(new Pair[]{new Pair("proxyPort", port), new Pair("proxySecret", server.secret)});
            // Only the first completion removes the call, and result is nulled, so the reply is
            // sent at most once.
            if (call.registry.remove(call)) {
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
            x5.d0_2 job = (x5.k0_2)this.owner;
            z5.s_2 channel = (z5.s_2)this.payload;
            a2.c_2 item = (a2.c_2)value;
            job.e(null);
            ((z5.r_2)channel).i(item);
            return unit;
         }
         case 6: {
            CallbackDispatcher dispatcher = (CallbackDispatcher)this.owner;
            MethodChannel.Result result = (MethodChannel.Result)this.payload;
            X4.h_2 outcome = (X4.h_2)value;
            // The reply is posted to the dispatcher's handler instead of being sent on the calling
            // thread.
            dispatcher.handler.post(new BackgroundTask(outcome, result, dispatcher, 28));
            return unit;
         }
         case 7: {
            ObserverHub hub = (ObserverHub)this.owner;
            CallbackDispatcher dispatcher = (CallbackDispatcher)this.payload;
            if (!(((X4.h_2)value).k instanceof X4.g_2) && hub != null) {
               dispatcher.update(hub, false, new CallbackStub(18));
            }
            return unit;
         }
         case 8: {
            m5.o_2 flag = (m5.o_2)this.owner;
            ServiceRequest request = (ServiceRequest)this.payload;
            X4.h_2 outcome = (X4.h_2)value;
            int marker = GattCallbackHandler3.initMarker;
            Object outcomeValue = outcome.k;
            boolean failed = outcomeValue instanceof X4.g_2;
            if (!failed) {
               ArrayList list = null;
               Iterable services = (List)outcomeValue;
               // On success, a null list is delivered as null, just as on failure.
               if (services != null) {
                  list = new ArrayList(Y4.l_2.z0(services));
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
            e2.d_2 dao = (e2.d_2)this.owner;
            e2.a_2 entity = (e2.a_2)this.payload;
            D1.a_2 connection = (D1.a_2)value;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            dao.b.c(connection, entity);
            return unit;
         }
         case 10: {
            e2.f_2 dao = (e2.f_2)this.owner;
            e2.e_2 entity = (e2.e_2)this.payload;
            D1.a_2 connection = (D1.a_2)value;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            dao.b.c(connection, entity);
            return unit;
         }
         case 11: {
            e2.j_2 dao = (e2.j_2)this.owner;
            e2.h_2 entity = (e2.h_2)this.payload;
            D1.a_2 connection = (D1.a_2)value;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            dao.b.c(connection, entity);
            return unit;
         }
         case 12: {
            e2.m_2 dao = (e2.m_2)this.owner;
            e2.l_2 entity = (e2.l_2)this.payload;
            D1.a_2 connection = (D1.a_2)value;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            dao.b.c(connection, entity);
            return unit;
         }
         case 13: {
            W1.A state = (W1.A)this.owner;
            String id = (String)this.payload;
            D1.a_2 connection = (D1.a_2)value;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            D1.c_2 statement = connection.F("UPDATE workspec SET state=? WHERE id=?");
            int changed;
            try {
               statement.a(1, a.a_2.i0(state));
               statement.m(2, id);
               statement.D();
               changed = a.a_2.J(connection);
            } finally {
               statement.close();
            }
            return changed;
         }
         case 14: {
            W1.h_2 output = (W1.h_2)this.owner;
            String id = (String)this.payload;
            D1.a_2 connection = (D1.a_2)value;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            D1.c_2 statement = connection.F("UPDATE workspec SET output=? WHERE id=?");
            try {
               W1.h_2 empty = W1.h_2.b;
               statement.c(1, Y2.n2_2.X(output));
               statement.m(2, id);
               statement.D();
            } finally {
               statement.close();
            }
            return unit;
         }
         case 15: {
            e2.t_2 dao = (e2.t_2)this.owner;
            e2.p entity = (e2.p)this.payload;
            D1.a_2 connection = (D1.a_2)value;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            dao.b.c(connection, entity);
            return unit;
         }
         case 16: {
            e2.v_2 dao = (e2.v_2)this.owner;
            e2.u_2 entity = (e2.u_2)this.payload;
            D1.a_2 connection = (D1.a_2)value;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            dao.b.c(connection, entity);
            return unit;
         }
         default: {
            y5.d_2 context = (y5.d_2)this.owner;
            C5.g_2 task = (C5.g_2)this.payload;
            context.m.removeCallbacks(task);
            return unit;
         }
         }
      } catch (Throwable thrown) {
         // Every Throwable, including checked ones such as ErrnoException from Os.fstat or
         // Os.fsync, is rethrown unchanged.
         throw sneakyThrow(thrown);
      }
   }

   /** Rethrows checked exceptions such as ErrnoException without declaring them. */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
