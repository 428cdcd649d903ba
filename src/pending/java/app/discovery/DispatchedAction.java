/*
 * Holds a kind and two untyped arguments and, on invoke, casts them to the types that kind expects
 * before running one short action. Kinds 0 and 9 return a Boolean from session checks. Kinds 1 to
 * 3 forward a Throwable or value to a callback, and kind 4 reschedules arrival alarms and finishes
 * a broadcast. Kinds 5, 6, 8 and 14 unregister callbacks, observers or keys; kind 7 releases
 * devices; kinds 10 to 13 deliver BLE completion results; the default kind cancels WorkManager
 * work by id. Kinds that break fall through to the closing Unit return, and a kind paired with the
 * wrong argument types fails with ClassCastException.
 */
package app.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;

import fr.talremex.nonetchat.SystemDiscoveryReceiver;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

import threading.MainThread;
import player.ControllerState;
import app.ble.dispatch.SecureStorageWorker;
import app.sqlite.TaskRunner;
import probe.Probe;
import app.ble.channel.ObserverHub;
import app.ble.channel.CallbackDispatcher;
import app.ble.channel.DeviceState;
import app.ble.channel.DeviceRecord;
import app.ble.channel.ChannelError;
import app.ble.channel.ReplyAdapter;
import app.ble.channel.GattCallbackHandler3;
import app.ble.channel.UniversalBleLogger;
import app.ble.channel.LogSink;
import app.ble.channel.ReadRequest;
import app.ble.channel.DescriptorRequest;
import app.ble.channel.Token;

/** Runs one of several small deferred actions, selected by kind. */
public final class DispatchedAction implements kotlin.jvm.functions.Function0 {

  public final int kind;

  public final Object first;

  public final Object second;

  public DispatchedAction(int kind, Object first, Object second) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public Object invoke() {
    int k1 = kind;

    boolean z = true;

    switch(k1) {

      case 0: {

        SecureStorageWorker session = (SecureStorageWorker) first;

        ControllerState state = (ControllerState) second;

        // Returns true only when the worker's tertiary slot is this same state object,
        // isSameSession agrees, and the state's thread is still valid; any failed check gives
        // false.
        return (ControllerState)session.tertiary != state || !session.isSameSession(state) || !((MainThread) state.thread).isValid() ?
            false : z;

      }

      case 1: {

        ((PackageInfoCallback) first).invoke(null, (Throwable) second);
        break;
      }

      case 2: {

        ((kotlin.jvm.functions.Function1) first).invoke((Throwable) second);
        break;
      }

      case 3: {

        ((kotlin.jvm.functions.Function1) first).invoke(((SessionState2) second).value);
        break;
      }

      case 4: {

        Context context = (Context) first;
        BroadcastReceiver.PendingResult result = (BroadcastReceiver.PendingResult) second;

        int nonce = SystemDiscoveryReceiver.RESERVED_CODE;

        try {

          new ArrivalAlarms(context).rescheduleAll();

        } catch (Exception __) {

          // Failures are ignored; the broadcast is finished either way.

        } finally {

          // A PendingResult must be finished for the broadcast to complete, so finish sits in
          // finally and runs even when rescheduling throws.
          result.finish();

        }

        return kotlin.Unit.INSTANCE;

      }

      case 5: {

        ResultDispatcher callback = (ResultDispatcher) first;

        ConnectivityManager cm = (ConnectivityManager) second;

        // Removal and the emptiness check share one lock, so only the removal that empties the map
        // unregisters the network callback with cm and resets the shared fields.
        synchronized (a2.g_2.b) {

          Map c = a2.g_2.c;

          c.remove(callback);

          if (c.isEmpty()) {

            androidx.work.Logger.get().debug(androidx.work.Logger.tagWithPrefix("WorkConstraintsTracker"), "NetworkRequestConstraintController unregister shared callback");

            cm.unregisterNetworkCallback(a2.g_2.a);

            a2.g_2.f = null;

            a2.g_2.d = null;

            a2.g_2.e = false;

          }

        }

        break;

      }

      case 6: {

        ((ObserverHub) first).unregister((CallbackDispatcher) second);

        break;

      }

      case 7: {

        Object list = first;

        ObserverHub hub = (ObserverHub) second;

        // Each device in the list is released in order; an empty list releases nothing.
        for (Object device : (Iterable)list) {

          hub.release((DeviceState) device);

        }

        return kotlin.Unit.INSTANCE;

      }

      case 8: {

        kotlin.jvm.internal.Ref.ObjectRef box = (kotlin.jvm.internal.Ref.ObjectRef) first;

        ObserverHub hub = (ObserverHub) second;

        synchronized (ObserverHub.lock) {

          Token current = ObserverHub.currentToken;

          Object k2 = box.element;

          // Each token is cleared only if it is still the boxed one, so a token replaced since
          // then is left alone; both checks run under ObserverHub.lock.
          if (current == k2) {

            ObserverHub.currentToken = null;

          }

          if (hub.activeToken == k2) {

            hub.activeToken = null;

          }

        }

        break;

      }

      case 9: {

        TaskRunner runner = (TaskRunner) first;

        Probe probe = (Probe) second;

        // Returns true when runner.b() holds and either no worker is attached or the worker's
        // tertiary function returns true; every other combination gives false.
        if ((Boolean) runner.b()) {

          SecureStorageWorker worker = (SecureStorageWorker) probe.worker;

          if (worker != null && !(Boolean) ((kotlin.jvm.functions.Function0)worker.tertiary).invoke()) {

            z = false;

          }

        } else {

          z = false;

        }

        return z;

      }

      case 10: {

        DeviceRecord record = (DeviceRecord) first;

        ChannelError error = (ChannelError) second;

        int u1 = GattCallbackHandler3.initState;

        // For kinds 10 to 13, delivery failures are logged, not rethrown, so the caller always
        // gets Unit.INSTANCE.
        try {

          ReplyAdapter reply = record.details;

          // createFailure wraps the ChannelError so the reply receives a failed Result instead of
          // a value.
          kotlin.Result.Failure f = (kotlin.Result.Failure) kotlin.ResultKt.createFailure(error);

          reply.deliver(f);

        } catch (Exception e) {

          LogSink level = UniversalBleLogger.level;

          UniversalBleLogger.error("Write completion delivery failed: " + e);

        }

        return kotlin.Unit.INSTANCE;

      }

      case 11: {

        ReadRequest request = (ReadRequest) first;

        ChannelError error = (ChannelError) second;

        int u1 = GattCallbackHandler3.initState;

        try {

          ReplyAdapter reply = request.reply;

          kotlin.Result.Failure f = (kotlin.Result.Failure) kotlin.ResultKt.createFailure(error);

          reply.deliver(f);

        } catch (Exception e) {

          LogSink level = UniversalBleLogger.level;

          UniversalBleLogger.error("Read descriptor completion delivery failed: " + e);

        }

        return kotlin.Unit.INSTANCE;

      }

      case 12: {

        DescriptorRequest request = (DescriptorRequest) first;

        ChannelError error = (ChannelError) second;

        int u1 = GattCallbackHandler3.initState;

        try {

          ReplyAdapter reply = request.reply;

          kotlin.Result.Failure f = (kotlin.Result.Failure) kotlin.ResultKt.createFailure(error);

          reply.deliver(f);

        } catch (Exception e) {

          LogSink level = UniversalBleLogger.level;

          UniversalBleLogger.error("Write descriptor completion delivery failed: " + e);

        }

        return kotlin.Unit.INSTANCE;

      }

      case 13: {

        ReplyAdapter reply = (ReplyAdapter) first;

        Serializable value = (Serializable) second;

        int u1 = GattCallbackHandler3.initState;

        try {

          // Unlike kinds 10 to 12, the value is delivered as it is, not wrapped as a failure.
          reply.deliver(value);

        } catch (Exception e) {

          LogSink level = UniversalBleLogger.level;

          UniversalBleLogger.error("MTU completion delivery failed: " + e);

        }

        return kotlin.Unit.INSTANCE;

      }

      case 14: {

        b2.b_2 owner = (b2.b_2) first;

        b2.a_2 key = (b2.a_2) second;

        c2.e_2 group = owner.a;

        group.getClass();

        synchronized (group.c) {

          // Removal and the emptiness test run under group.c, and d() is called only when this
          // removal left the set empty.
          if (group.d.remove(key) && group.d.isEmpty()) {

            group.d();

          }

        }

        break;

      }

      default: {

        androidx.work.impl.WorkManagerImpl record = (androidx.work.impl.WorkManagerImpl) first;

        UUID id = (UUID) second;

        // WorkManager's own step: one database transaction cancels the work with this id and the
        // work that depends on it, then pending work is rescheduled with the configuration,
        // database and schedulers. The cancel step itself is not public, so the whole step goes
        // through CancelWorkRunnable.forId, which runs exactly this (and records a failure in its
        // Operation instead of throwing it).
        androidx.work.impl.utils.CancelWorkRunnable.forId(id, record).run();

      }

    }

    return kotlin.Unit.INSTANCE;

  }

}
