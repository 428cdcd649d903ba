/*
 * Runs one of several deferred actions, chosen by an integer kind, so that callers can hand a
 * single Runnable type to a Handler or executor. Each kind casts the target and up to three
 * arguments to its own types, then forwards a Flutter reply, hashes a recording file, runs a
 * preview step once on the main looper, reschedules work, delivers BLE registry callbacks, retries
 * a scan, times out a notification or pushes a characteristic value to Dart. Nothing is shared
 * between kinds; all state lives in the objects passed in.
 */
package app.ble.dispatch;

import app.ble.channel.GattCallbackHandler3;
import ble.NotificationQueue;
import ble.PendingNotification;
import app.ble.channel.UniversalBleCallbackChannel;
import app.ble.scan.ScanController;
import app.replies.ErrorReply;
import app.discovery.AttachmentSizeChangedException;
import app.discovery.HexFormatter;
import app.discovery.ProxyRecordingUtils;
import app.discovery.RadioPlugin;
import app.mp4.recording.PreviewSession;
import app.mp4.recording.PreviewStep;
import app.ble.channel.ConnectionReplyHandler;
import kotlin.Result;
import kotlin.ResultKt;
import app.tasks.TaskRunnable;
import androidx.work.Configuration;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.model.WorkGenerationalId;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.work.impl.WorkDatabase;

import com.valsaza.webrtc.utils.AnyThreadResult;
import com.valsaza.webrtc.utils.AnyThreadSink;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Immutable bundle of a target and three untyped arguments; what each field holds depends entirely
 * on kind, so a constructor call must pass objects matching the casts in that kind's branch or run
 * fails with ClassCastException.
 */
public final class DispatchTask implements Runnable {
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final int kind;
    public final Object target;

    public DispatchTask(Object target, Object arg1, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds 0 to 8 each have a branch; any other value falls through to the AnyThreadSink
        // branch.
        switch (this.kind) {
            case 0:
                MainThreadResult owner = (MainThreadResult) this.target;
                String errorCode = (String) this.arg1;
                String errorMessage = (String) this.arg2;
                Object errorDetails = this.arg3;
                // Reached after MainThreadResult.error posted this task, so the wrapped result
                // receives the error on the main looper.
                owner.result.error(errorCode, errorMessage, errorDetails);
                return;
            case 1:
                RadioPlugin plugin = (RadioPlugin) this.target;
                Handler handler = plugin.mainHandler;
                String path = (String) this.arg1;
                Long expectedLength = (Long) this.arg2;
                MethodChannel.Result result = (MethodChannel.Result) this.arg3;
                try {
                    Context context = plugin.context;
                    if (context == null) {
                        // Fails fast with the uninitialized-property exception if the plugin was
                        // never given a context.
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    File file = new File(context.getDir("flutter", 0), "NoNetChatFiles");
                    File encrypted = new File(path);
                    // Hashing runs on whatever thread executes this task, while the reply is
                    // posted to the plugin's main handler so the MethodChannel result is answered
                    // there.
                    handler.post(new TaskRunnable(result, ProxyRecordingUtils.hashRecordingFile(file, encrypted, expectedLength), expectedLength, 5));
                    return;
                } catch (AttachmentSizeChangedException sizeChanged) {
                    handler.post(new ErrorReply(result, 4));
                    return;
                } catch (Exception failure) {
                    handler.post(new ErrorReply(result, 5));
                    return;
                }
            case 2:
                PreviewSession session = (PreviewSession) this.target;
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.arg1;
                CompletableFuture completableFuture = (CompletableFuture) this.arg2;
                PreviewStep previewStep = (PreviewStep) this.arg3;
                // The flag makes the step run at most once even if this task is posted several
                // times; later runs return without touching the future.
                if (atomicBoolean.compareAndSet(false, true)) {
                    try {
                        // Throws NullPointerException when the session has no platform, which the
                        // catch turns into an exceptional completion.
                        session.platform.getClass();
                        // The step is only run on the main looper; any other thread completes the
                        // future with an IOException instead.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            previewStep.execute();
                            completableFuture.complete(null);
                            return;
                        } else {
                            throw new IOException("Preview platform dispatch changed");
                        }
                    } catch (Throwable th) {
                        completableFuture.completeExceptionally(th);
                        return;
                    }
                }
                return;
            case 3:
                List listeners = (List) this.target;
                WorkGenerationalId request = (WorkGenerationalId) this.arg1;
                Configuration config = (Configuration) this.arg2;
                WorkDatabase db = (WorkDatabase) this.arg3;

                // Every scheduler cancels the work spec first so that the following schedule call
                // starts from a clean state rather than duplicating it.
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    ((Scheduler) it.next()).cancel(request.getWorkSpecId());
                }
                Schedulers.schedule(config, db, listeners);
                return;
            case 4:
                Iterable callbacks = (List) this.target;
                ble.RegistryEntry deviceBox = (ble.RegistryEntry) this.arg1;
                ble.ResourceRegistry bleRef = (ble.ResourceRegistry) this.arg2;
                Object outcome = this.arg3;
                try {
                    synchronized (ble.ResourceRegistry.lock) {
                        LinkedHashMap map = (LinkedHashMap) deviceBox.owner.entries;
                        // The entry must still be the one registered under its key; otherwise the
                        // check throws, the callbacks are skipped, and the finally block below
                        // still runs before the exception propagates.
                        if (map.get(deviceBox.key) != deviceBox) {
                            throw new IllegalStateException("Check failed.");
                        }
                    }
                    Iterator callbackIterator = callbacks.iterator();
                    while (callbackIterator.hasNext()) {
                        try {
                            ((kotlin.jvm.functions.Function1) callbackIterator.next()).invoke(outcome);
                        } catch (Throwable error) {
                            // Each callback failure is captured and discarded individually so one
                            // throwing callback does not stop the rest from receiving the outcome.
                            ResultKt.createFailure(error);
                        }
                    }
                    return;
                } finally {
                    // Drop the state from its registry once nothing holds it any more.
                    synchronized (ble.ResourceRegistry.lock) {
                        // Every run decrements the pending count exactly once, whether callbacks
                        // succeeded or the registry check threw.
                        int remaining = --deviceBox.pending;
                        // Removal needs all of: a non-failure outcome, a removable and open entry,
                        // no pending runs or callbacks left, and the map still pointing at this
                        // entry, so a replaced entry is never removed by a stale task.
                        if (!(outcome instanceof Result.Failure) && deviceBox.removable && !deviceBox.closed
                                && remaining == 0 && deviceBox.callbacks.isEmpty()
                                && ((LinkedHashMap) deviceBox.owner.entries).get(deviceBox.key) == deviceBox) {
                            ((LinkedHashMap) deviceBox.owner.entries).remove(deviceBox.key);
                        }
                    }
                    // The owner is released outside the lock, and only once its session reports
                    // done.
                    if (((ble.CompletionJob) ((app.discovery.BleGattDevice) deviceBox.owner.getUri().third).session).done) {
                        bleRef.release(deviceBox.owner);
                    }
                }
            case 5:
                ScanController scanner = (ScanController) this.target;
                List filters = (List<?>) this.arg1;
                ScanSettings scanSettings = (ScanSettings) this.arg2;
                ScanCallback scanCallback = (ScanCallback) this.arg3;

                Log.d("UniversalBlePlugin", "Retrying scan after delay");
                // The pending flag is cleared before restarting so startScan does not treat this
                // retry as already queued.
                scanner.scanPending = false;
                scanner.startScan((List<ScanFilter>) filters, scanSettings, scanCallback);
                return;
            case 6:
                ble.PeripheralPlugin controller = (ble.PeripheralPlugin) this.target;
                Long key = (Long) this.arg1;
                adapter.MultiTaskWorker callback = (adapter.MultiTaskWorker) this.arg2;
                BluetoothGattServer server = (BluetoothGattServer) this.arg3;

                NotificationQueue queue = controller.notifications;
                // A missing entry means the notification already completed, leaving selected null
                // so nothing below runs.
                PendingNotification notification = (PendingNotification) queue.pendingById.get(key);
                Object selected = null;
                if (notification != null) {
                    selected = notification.targets.get(notification.targetIndex);
                    // The timeout is recorded as a failure result on the queue before any
                    // disconnect, using the device at the notification's current target index.
                    queue.complete(notification, ResultKt.createFailure(new TimeoutException("Notification timed out")));
                }
                BluetoothDevice device = (BluetoothDevice) selected;

                // Disconnect happens only for a real device, and when a callback is supplied, only
                // if its third component returns true.
                if(!(device == null || (callback != null && !((Boolean) ((kotlin.jvm.functions.Function0) callback.third).invoke()).booleanValue()))) {
                    synchronized(controller.connectedDevices) {
                        // The address is dropped from the connected set under its own monitor
                        // before the server connection is cancelled.
                        controller.connectedDevices.remove(device.getAddress());
                    }

                    try {
                        server.cancelConnection(device);
                    } catch(Throwable error) {
                        // A failure to cancel the connection is swallowed so the state update
                        // below still happens.
                        ResultKt.createFailure(error);
                    }

                    controller.updateConnectionState(device, 257, 0);
                }
                return;
            case 7:
                GattCallbackHandler3 gattHandler = (GattCallbackHandler3) this.target;
                BluetoothGatt bluetoothGatt = (BluetoothGatt) this.arg1;
                BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) this.arg2;
                byte[] value = (byte[]) this.arg3;
                int callbackId = GattCallbackHandler3.CALLBACK_ID;
                // Values from a GATT object that is no longer current, or arriving before a
                // callback channel exists, are dropped silently.
                if (gattHandler.isCurrentGatt(bluetoothGatt) && gattHandler.callbackChannel != null) {
                    UniversalBleCallbackChannel universalBleCallbackChannel = gattHandler.callbackChannel;
                    String address = bluetoothGatt.getDevice().getAddress();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
                    String uuid = characteristic.getUuid().toString();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
                    Long timestamp = System.currentTimeMillis();
                    HexFormatter hexFormatter = new HexFormatter(22);
                    String suffix = universalBleCallbackChannel.messageChannelSuffix;
                    String channelName = "dev.flutter.pigeon.universal_ble.UniversalBleCallbackChannel.onValueChanged";
                    // A non-empty suffix is joined with a dot, so suffix "a" gives
                    // "...UniversalBleCallbackChannel.onValueChanged.a"; an empty one leaves the
                    // base name.
                    if (suffix.length() > 0) {
                        channelName = channelName + '.' + suffix;
                    }
                    BinaryMessenger binaryMessenger = universalBleCallbackChannel.binaryMessenger;
                    BasicMessageChannel basicMessageChannel = new BasicMessageChannel(binaryMessenger, channelName, (MessageCodec) UniversalBleCallbackChannel.codec.getValue());
                    // The Dart side receives a list in the order address, characteristic UUID, raw
                    // value, timestamp in milliseconds.
                    basicMessageChannel.send(kotlin.collections.CollectionsKt.listOf(new Serializable[]{address, uuid, value, timestamp}), new ConnectionReplyHandler(hexFormatter, channelName, 3));
                    return;
                }
                return;
            case 8:
                AnyThreadResult anyThreadResult = (AnyThreadResult) this.target;
                String resultCode = (String) this.arg1;
                String resultMessage = (String) this.arg2;
                Object resultDetails = this.arg3;
                // Delegates to the static helper on AnyThreadResult with the same code, message
                // and details.
                AnyThreadResult.a(anyThreadResult, resultCode, resultMessage, resultDetails);
                return;
            default:
                AnyThreadSink anyThreadSink = (AnyThreadSink) this.target;
                String sinkCode = (String) this.arg1;
                String sinkMessage = (String) this.arg2;
                Object sinkDetails = this.arg3;
                // Default branch: any kind other than 0 to 8 is treated as an AnyThreadSink error
                // call.
                AnyThreadSink.b(anyThreadSink, sinkCode, sinkMessage, sinkDetails);
                return;
        }
    }
}
