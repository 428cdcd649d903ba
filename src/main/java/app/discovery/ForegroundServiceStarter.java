/*
 * Runs one of five deferred actions when invoke() is called, picked by kind, and reads its four
 * Object fields as the types that kind expects. Kinds 0 and 1 are guards: they return true only
 * while the captured owner still points at the captured peer and a further check also passes. Kinds
 * 2 and 3 pass a read result, or an IOException, to an NsdCallback. Any other kind moves a work
 * item to the foreground and sends a notify intent to SystemForegroundService. The fields are fixed
 * at construction, so an object of the wrong type for the kind fails with ClassCastException only
 * when invoke() runs.
 */
package app.discovery;

import adapter.MultiTaskWorker;
import adapter.TaskSlot;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;
import androidx.work.ForegroundInfo;
import androidx.work.Logger;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.foreground.SystemForegroundDispatcher;
import androidx.work.impl.foreground.SystemForegroundService;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecKt;
import androidx.work.impl.utils.WakeLocks;
import androidx.work.impl.utils.WorkForegroundUpdater;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ForegroundServiceStarter implements Function0 {
    /**
     * Chooses the branch in invoke(). Values 0 to 3 have their own cases, and every other value
     * takes the default foreground path.
     */
    public final int kind;
    public final Object owner;
    public final Object peer;
    public final Object request;
    public final Object target;

    public ForegroundServiceStarter(Object owner, Object peer, Object request, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.peer = peer;
        this.request = request;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        boolean ok;
        switch (this.kind) {
            case 0:
                MultiTaskWorker owner = (MultiTaskWorker) this.owner;
                TaskSlot peer = (TaskSlot) this.peer;
                Function0 request = (Function0) this.request;
                PeerRecord target = (PeerRecord) this.target;
                ok = false;
                // Returns false at once if the worker's third slot now holds another TaskSlot or
                // if this slot was cancelled, so a stale request never reaches the later checks.
                if (owner.third != peer || peer.cancelled) {
                    return ok;
                }
                // request is evaluated only after the slot check passes, and the record is
                // validated only if request yields true.
                if (((Boolean) request.invoke()).booleanValue()) {
                    if (owner.isRecordValid(target)) {
                        return true;
                    }
                    return ok;
                }
                return ok;
            case 1:
                UwbPermissionHandler owner2 = (UwbPermissionHandler) this.owner;
                app.common.KeyedPayload peer2 = (app.common.KeyedPayload) this.peer;
                Map request2 = (Map) this.request;
                ActivityPluginBinding target2 = (ActivityPluginBinding) this.target;
                ok = false;
                // The request is stale once the handler has moved on to another active request.
                if (owner2.getRequest() != peer2) {
                    return ok;
                }
                if (((Boolean) owner2.validator.a(request2)).booleanValue()) {
                    // The plugin's current activity binding must also be the very instance
                    // captured here, so an activity that has been attached again fails the check.
                    if (owner2.pluginRef.plugin.activityBinding == target2) {
                        return true;
                    }
                    return ok;
                }
                return ok;
            case 2:
                InstalledAppProvider owner3 = (InstalledAppProvider) this.owner;
                InstallRequest peer3 = (InstallRequest) this.peer;
                NsdCallback request3 = (NsdCallback) this.request;
                byte[] target3 = (byte[]) this.target;
                // The bytes go to the callback only while this install request is still the
                // provider's current one, is not completed, and the provider is not closed.
                // Otherwise the callback gets null plus an IOException, so exactly one of the two
                // invokes runs.
                if (owner3.installed == peer3) {
                    if (!peer3.completed.get() && !owner3.closed) {
                        request3.invoke(target3, null);
                        return Unit.INSTANCE;
                    }
                }
                request3.invoke(null, new IOException("Installed application read ended"));
                return Unit.INSTANCE;
            case 3:
                InstalledAppProvider owner4 = (InstalledAppProvider) this.owner;
                InstallRequest peer4 = (InstallRequest) this.peer;
                NsdCallback request4 = (NsdCallback) this.request;
                InstalledPackageManifest target4 = (InstalledPackageManifest) this.target;
                // Follows the same rule as the byte case but delivers a manifest instead.
                if (owner4.installed == peer4) {
                    if (!peer4.completed.get() && !owner4.closed) {
                        request4.invoke(target4, null);
                        return Unit.INSTANCE;
                    }
                }
                request4.invoke(null, new IOException("Installed application read ended"));
                return Unit.INSTANCE;
            default:
                WorkForegroundUpdater updater = (WorkForegroundUpdater) this.owner;
                UUID id = (UUID) this.peer;
                ForegroundInfo info = (ForegroundInfo) this.request;
                Context context = (Context) this.target;
                String uuid = id.toString();
                WorkSpec workSpec = WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao().getWorkSpec(uuid);
                // If there is no spec for this id, or the spec's state.isFinished() reports true,
                // the call is refused with IllegalStateException before any state is touched.
                if (workSpec == null || workSpec.state.isFinished()) {
                    throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                }
                // The processor's own startForeground moves the work from its enqueued map to its
                // foreground map under its lock, takes its wake lock and starts the foreground service.
                Processor processor = WorkManagerImpl.getInstance(context).getProcessor();
                processor.startForeground(uuid, info);
                WorkGenerationalId generationalId = WorkSpecKt.generationalId(workSpec);
                String str = Logger.tagWithPrefix("SystemFgDispatcher");
                Context context2 = context;
                // The notify intent carries the notification id, the service type, the
                // notification, and the spec's id and generation.
                Intent intent = new Intent(context2, (Class<?>) SystemForegroundService.class);
                intent.setAction("ACTION_NOTIFY");
                intent.putExtra("KEY_NOTIFICATION_ID", info.getNotificationId());
                intent.putExtra("KEY_FOREGROUND_SERVICE_TYPE", info.getForegroundServiceType());
                intent.putExtra("KEY_NOTIFICATION", info.getNotification());
                intent.putExtra("KEY_WORKSPEC_ID", generationalId.getWorkSpecId());
                intent.putExtra("KEY_GENERATION", generationalId.getGeneration());
                Context context3 = context;
                context3.startService(intent);
                // Returns null, unlike the other cases.
                return null;
        }
    }
}
