/*
 * Bundles a dozen unrelated jobs into one Runnable, chosen by taskId, with four untyped arguments
 * that each branch casts to the types it expects. Callers post an instance to a Handler or
 * executor. run() switches on taskId, does the job, and usually hands the outcome back through a
 * Handler-posted runnable or a MethodChannel.Result. The branches cover relaying an error to a
 * wrapped result, a preference commit check, an attachment copy, a PCM write, starting a playback
 * session, finishing a preview cancellation, cancelling work, delivering registry callbacks,
 * retrying a BLE scan, timing out a GATT server notification, and forwarding a characteristic
 * value to Dart.
 */
package ble.bridge;

import app.discovery.HexFormatter;

import app.discovery.AttachmentSizeChangedException;
import app.discovery.AwareTask;
import app.discovery.BleGattDevice;
import app.discovery.DeviceState;
import app.discovery.GattServerTask;
import app.discovery.PlaybackSession;
import app.discovery.RadioPlugin;
import app.discovery.TalkiePcmPlugin;
import app.discovery.TaskRunnable;

import app.dispatch2.DispatchRunnable;

import app.mp4.recording.PreviewSession;
import app.mp4.recording.PreviewStep;

import androidx.work.Configuration;

import androidx.work.impl.model.WorkGenerationalId;

import androidx.work.impl.Schedulers;
import androidx.work.impl.Scheduler;


import app.ble.channel.ConnectionReplyHandler;

import adapter.MultiTaskWorker;

import ble.BleController;
import ble.CallbackChannel;
import ble.CompletionJob;
import ble.NotificationQueue;
import ble.PendingNotification;
import ble.PeripheralPlugin;
import ble.RegistryEntry;
import ble.ResourceRegistry;
import app.ble.scan.ScanController;

import kotlin.Result;


import app.replies.ErrorReply;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodChannel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.work.impl.WorkDatabase;

import com.valsaza.webrtc.utils.AnyThreadResult;
import com.valsaza.webrtc.utils.AnyThreadSink;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The constructor only stores its arguments, so a caller must pass objects whose runtime types
 * match the casts in the branch it selects; otherwise run() throws ClassCastException.
 */
public final class PluginTask implements Runnable {
    /**
     * Selects the branch in run(): values 0 to 11 have their own cases and every other value falls
     * to the default characteristic-forwarding branch.
     */
    public final int taskId;
    public final Object target;
    public final Object payload;
    public final Object extra;
    public final Object callback;

    /**
     * taskId comes last here although it is the first field; the other four arguments map to
     * target, payload, extra and callback in order.
     */
    public PluginTask(Object target, Object payload, Object extra, Object callback, int taskId) {
        this.taskId = taskId;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // These defaults are read by branches 1, 3 and 11, and they keep the values false, -1 and
        // null when a branch bails out early or throws.
        boolean writeAccepted = false;
        int writeResult = -1;
        Object foundDevice = null;
        int i = this.taskId;
        // Starts true and is cleared by branches 1, 5 and 9 when their condition fails; only one
        // case runs per call, so no branch sees another's value.
        boolean checkPassed = true;
        switch (i) {
            // MainThreadResult.error posts this case to the main looper, so the delegate receives
            // the error on that thread.
            case 0:
                ((MainThreadResult) this.target).delegate.error((String) this.payload, (String) this.extra, this.callback);
                return;
            // Reads storage options, checks the device lock around a preference commit, then posts
            // the outcome to the plugin handler.
            case 1:
                Context context = (Context) this.target;
                RadioPlugin preference = (RadioPlugin) this.payload;
                ExecutorService executorService = (ExecutorService) this.extra;
                MethodChannel.Result result = (MethodChannel.Result) this.callback;
                try {
                    // Every option below is looked up in this map; a null string result falls back
                    // to the literal set right after it.
                    java.util.Map map = kotlin.collections.MapsKt.emptyMap();
                    new HashMap<>(map);
                    String sharedPreferenceName = OptionsReader.getString("sharedPreferencesName", map);
                    if (sharedPreferenceName == null) {
                        sharedPreferenceName = "FlutterSecureStorage";
                    }

                    String preferenceKeyPrefix = OptionsReader.getString("preferencesKeyPrefix", map);
                    boolean resetOnError = OptionsReader.getBoolean("resetOnError", map, false);
                    boolean migrateOnAlgorithmChange = OptionsReader.getBoolean("migrateOnAlgorithmChange", map, true);
                    boolean migrateWithBackup = OptionsReader.getBoolean("migrateWithBackup", map, false);
                    boolean enableEncryptedSharedPreferences = OptionsReader.getBoolean("encryptedSharedPreferences", map, false);
                    boolean enforceBiometrics = OptionsReader.getBoolean("enforceBiometrics", map, false);
                    String biometricType = OptionsReader.getString("biometricType", map);
                    if (biometricType == null) {
                        biometricType = "biometricOrDeviceCredential";
                    }
                    // Only two biometric types are accepted; any other value throws before
                    // writeAccepted is assigned, and the catch leaves it false.
                    if (!"strongBiometricOnly".equals(biometricType) && !"biometricOrDeviceCredential".equals(biometricType)) {
                        throw new IllegalArgumentException("Unknown biometricType: '" + biometricType + "'. Expected one of: strongBiometricOnly, biometricOrDeviceCredential");
                    }

                    boolean useStrongBiometric = "strongBiometricOnly".equals(biometricType);
                    String biometricPromptTitle = OptionsReader.getString("biometricPromptTitle", map);
                    if (biometricPromptTitle == null) {
                        // When the plain key yields null, the prefOption-prefixed key is tried
                        // instead.
                        biometricPromptTitle = OptionsReader.getString("prefOptionBiometricPromptTitle", map);
                    }

                    String biometricPromptSubtitle = OptionsReader.getString("biometricPromptSubtitle", map);
                    if (biometricPromptSubtitle == null) {
                        biometricPromptSubtitle = OptionsReader.getString("prefOptionBiometricPromptSubtitle", map);
                    }

                    String biometricPromptNegativeButton = OptionsReader.getString("biometricPromptNegativeButton", map);
                    String oldStorageCipherAlgorithmStr = OptionsReader.getString("storageCipherAlgorithm", map);
                    String oldKeyCipherAlgorithm = OptionsReader.getString("keyCipherAlgorithm", map);
                    // Mode 0 is Context.MODE_PRIVATE.
                    SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferenceName, 0);

                    // Accepted only if the device is unlocked before and after committing the preferences
                    if (DeviceState.isDeviceLocked(context)
                            || !sharedPreferences.edit().commit()
                            || DeviceState.isDeviceLocked(context)) {
                        checkPassed = false;
                    }

                    // writeAccepted is reached only when nothing above threw, so any exception
                    // leaves it false.
                    writeAccepted = checkPassed;
                } catch (Exception exception) {
                }

                // This post runs after both success and exception, so TaskRunnable always receives
                // the result object.
                preference.mainHandler.post(new TaskRunnable(writeAccepted, preference, executorService, result));
                return;
            // Copies the file at the path in payload into the app's flutter directory under
            // NoNetChatFiles, passing the Long from extra to copyAttachment.
            case 2:
                RadioPlugin pluginState = (RadioPlugin) this.target;
                Handler handler = pluginState.mainHandler;
                String str = (String) this.payload;
                Long l = (Long) this.extra;
                MethodChannel.Result result2 = (MethodChannel.Result) this.callback;
                try {
                    Context context2 = pluginState.context;
                    if (context2 == null) {
                        // When the context is unset, the branch stops here before any file is
                        // touched.
                        Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }

                    // str is reused to hold the value copyAttachment returns, and that value is
                    // posted along with the Long to the result through the handler.
                    str = DeviceState.copyAttachment(new File(context2.getDir("flutter", 0), "NoNetChatFiles"), new File(str), l);
                    handler.post(new DispatchRunnable(result2, str, l, 5));
                    return;
                } catch (AttachmentSizeChangedException e) {
                    handler.post(new ErrorReply(result2, 6));
                    return;
                } catch (Exception e2) {
                    handler.post(new ErrorReply(result2, 7));
                    return;
                }
            // Writes one PCM chunk without blocking and reports the outcome on the plugin's main
            // handler.
            case 3:
                PlaybackSession playbackSession = (PlaybackSession) this.target;
                byte[] bArr = (byte[]) this.payload;
                TalkiePcmPlugin talkiePcmPlugin = (TalkiePcmPlugin) this.extra;
                MethodChannel.Result result3 = (MethodChannel.Result) this.callback;
                TalkiePcmPlugin pluginInstance = TalkiePcmPlugin.instance;
                try {
                    // A stopping session reports 0 bytes written; a null track or a
                    // RuntimeException from write leaves writeResult at -1.
                    if (playbackSession.stopping) {
                        writeResult = 0;
                    } else {
                        AudioTrack audioTrack = playbackSession.track;
                        if (audioTrack != null) {
                            // 1 = AudioTrack.WRITE_NON_BLOCKING
                            writeResult = audioTrack.write(bArr, 0, bArr.length, 1);
                        }
                    }
                } catch (RuntimeException e3) {
                }

                if (writeResult > 0) {
                    // Only a positive count advances threshold, by half the bytes written: a
                    // 640-byte write adds 320.
                    playbackSession.threshold += (long) (writeResult / 2);
                }

                // AwareTask gets the raw writeResult, so 0 for stopping, -1 for no track or
                // failure, and negative AudioTrack error codes stay distinguishable from a real
                // count.
                talkiePcmPlugin.mainHandler.post(new AwareTask(playbackSession, talkiePcmPlugin, result3, writeResult, 1));
                return;
            case 4:
                kotlin.jvm.internal.Ref.BooleanRef sessionGate = (kotlin.jvm.internal.Ref.BooleanRef) this.target;
                TalkiePcmPlugin talkiePcmPlugin2 = (TalkiePcmPlugin) this.payload;
                PlaybackSession playbackSession2 = (PlaybackSession) this.extra;
                MethodChannel.Result result4 = (MethodChannel.Result) this.callback;
                TalkiePcmPlugin pluginInstance2 = TalkiePcmPlugin.instance;
                // startSession is called only when the gate is enabled, because && short-circuits.
                boolean block = sessionGate.element && talkiePcmPlugin2.startSession(playbackSession2);

                if (!block) {
                    // Both a disabled gate and a false startSession release the session before the
                    // reply.
                    talkiePcmPlugin2.finishSession(playbackSession2, null);
                }

                // The reply is true only when the gate was enabled and the session started.
                result4.success(block);
                return;
            case 5:
                PreviewSession recordingPreview = (PreviewSession) this.target;
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.payload;
                CompletableFuture completableFuture = (CompletableFuture) this.extra;
                PreviewStep permissionCancellable = (PreviewStep) this.callback;
                // Only the first run for a given flag proceeds; later runs sharing the same
                // AtomicBoolean return without touching the future.
                if (atomicBoolean.compareAndSet(false, true)) {
                    try {
                        // getClass() acts as a null check: a null platform throws
                        // NullPointerException, and the catch completes the future exceptionally.
                        recordingPreview.platform.getClass();

                        // Off the main looper the branch fails with IOException instead of
                        // cancelling.
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            checkPassed = false;
                        }

                        if (!checkPassed) {
                            throw new IOException("Preview platform dispatch changed");
                        }

                        // cancel runs before complete, so anything waiting on the future resumes
                        // only after the cancellation call.
                        permissionCancellable.execute();
                        completableFuture.complete(null);
                        return;
                    } catch (Throwable th) {
                        completableFuture.completeExceptionally(th);
                        return;
                    }
                }

                return;
            case 6:
                List list = (List) this.target;
                WorkGenerationalId workContext = (WorkGenerationalId) this.payload;
                Configuration workScheduler = (Configuration) this.extra;
                WorkDatabase workDatabase = (WorkDatabase) this.callback;

                // Every observer is told to cancel this work id before WorkCleanup.schedule
                // receives the same list.
                for (Scheduler workObserver : (List<Scheduler>) list) {
                    workObserver.cancel(workContext.getWorkSpecId());
                }

                Schedulers.schedule(workScheduler, workDatabase, list);
                return;
            case 7:
                // Passes the three remaining arguments straight through to AnyThreadResult.a.
                AnyThreadResult.a((AnyThreadResult) this.target, (String) this.payload, (String) this.extra, this.callback);
                return;
            case 8:
                // Passes the three remaining arguments straight through to AnyThreadSink.b.
                AnyThreadSink.b((AnyThreadSink) this.target, (String) this.payload, (String) this.extra, this.callback);
                return;
            // Delivers one value to a list of Function1 callbacks for a registry entry, then
            // removes the entry from its owner's map when nothing else holds it.
            case 9:
                Iterable list2 = (List) this.target;
                RegistryEntry entry = (RegistryEntry) this.payload;
                ResourceRegistry resourceRegistry = (ResourceRegistry) this.extra;
                Object indexedValue = this.callback;
                try {
                    // Under the shared lock, the entry must still be the one mapped at its key; a
                    // replaced or removed entry throws, which skips delivery but still runs the
                    // finally block.
                    synchronized (ResourceRegistry.lock) {
                        LinkedHashMap entriesMap = (LinkedHashMap) entry.owner.entries;
                        Object key = entry.key;

                        Object currentEntry = entriesMap.get(key);

                        if (currentEntry != entry) {
                            checkPassed = false;
                        }

                        if (!checkPassed) {
                            throw new IllegalStateException("Check failed.");
                        }
                    }

                    Iterator callbackIter = list2.iterator();

                    // Each callback gets the same value, and a
                    // throwing callback does not stop the rest.
                    while (callbackIter.hasNext()) {
                        Function1 callback = (Function1) callbackIter.next();

                        try {
                            callback.invoke(indexedValue);
                        } catch (Throwable invokeThrowable) {
                            kotlin.ResultKt.createFailure(invokeThrowable);
                        }
                    }
                } finally {
                    synchronized (ResourceRegistry.lock) {
                        // pending is decremented on every exit, including after the failed check
                        // above.
                        entry.pending--;
                        boolean isFailed = indexedValue instanceof Result.Failure;

                        // Removal needs a non-failure value, a removable and unclosed entry, no
                        // pending runs or callbacks, and the map still pointing at this entry. For
                        // example, pending 1 drops to 0 here, which allows removal.
                        if (!isFailed && entry.removable && !entry.closed) {
                            int pending = entry.pending;

                            if (pending == 0
                                    && entry.callbacks.isEmpty()
                                    && ((LinkedHashMap) entry.owner.entries).get(entry.key) == entry) {
                                ((LinkedHashMap) entry.owner.entries).remove(entry.key);
                            }
                        }
                    }

                    // This check runs outside the lock: once the owner's session job is done, the
                    // whole owner is released.
                    if (((CompletionJob) ((BleGattDevice) entry.owner.getUri().third).session).done) {
                        resourceRegistry.release(entry.owner);
                    }
                }
                return;
            case 10:
                ScanController safeScanner = (ScanController) this.target;
                List list3 = (List) this.payload;
                ScanSettings scanSettings = (ScanSettings) this.extra;
                ScanCallback scanCallback = (ScanCallback) this.callback;
                Log.d("UniversalBlePlugin", "Retrying scan after delay");
                // Resets the scanning flag before calling startScan again with the original
                // filters, settings and callback.
                safeScanner.scanPending = false;
                safeScanner.startScan(list3, scanSettings, scanCallback);
                return;
            // Times out the queued GATT server notification keyed by the Long in payload, then
            // drops its device.
            case 11:
                PeripheralPlugin peripheralPlugin = (PeripheralPlugin) this.target;
                Long l2 = (Long) this.payload;
                MultiTaskWorker multiTaskWorker = (MultiTaskWorker) this.extra;
                BluetoothGattServer bluetoothGattServer = (BluetoothGattServer) this.callback;
                NotificationQueue notificationQueue = peripheralPlugin.notifications;
                PendingNotification notification = (PendingNotification) notificationQueue.pendingById.get(l2);

                // A missing queue entry leaves foundDevice null, so nothing below runs.
                if (notification != null) {
                    foundDevice = notification.targets.get(notification.targetIndex);
                    // The notification is completed with a value built from a TimeoutException
                    // before its device is disconnected.
                    notificationQueue.complete(notification, kotlin.ResultKt.createFailure(new TimeoutException("Notification timed out")));
                }

                BluetoothDevice bluetoothDevice = (BluetoothDevice) foundDevice;

                // The device is dropped only when it was found and either no worker was given or
                // the worker's GattServerTask returns true.
                if (bluetoothDevice != null
                        && (multiTaskWorker == null || (Boolean) ((GattServerTask) multiTaskWorker.third).invoke())) {
                    // The connected-device map is locked on itself and keyed by the device
                    // address.
                    synchronized (peripheralPlugin.connectedDevices) {
                        peripheralPlugin.connectedDevices.remove(bluetoothDevice.getAddress());
                    }

                    try {
                        // Failures from cancelConnection are swallowed so the state-change handler
                        // below still runs.
                        bluetoothGattServer.cancelConnection(bluetoothDevice);
                    } catch (Throwable cancelThrowable) {
                        kotlin.ResultKt.createFailure(cancelThrowable);
                    }

                    // 257 = GATT_FAILURE, 0 = disconnected
                    peripheralPlugin.handleConnectionStateChange(bluetoothDevice, 257, 0);
                }
                return;
            default:
                // Forwards a changed characteristic value to Dart, but only when this GATT is
                // still active and a callback channel exists; otherwise the value is dropped.
                BleController bleController = (BleController) this.target;
                BluetoothGatt bluetoothGatt = (BluetoothGatt) this.payload;
                BluetoothGattCharacteristic bluetoothGattCharacteristic = (BluetoothGattCharacteristic) this.extra;
                byte[] bArr2 = (byte[]) this.callback;
                int i2 = BleController.flags;
                if (bleController.isActive(bluetoothGatt)) {
                    CallbackChannel callbackChannel = bleController.callbackChannel;
                    if (callbackChannel != null) {
                        String bluetoothGattAddress = bluetoothGatt.getDevice().getAddress();
                        Intrinsics.checkNotNullExpressionValue(bluetoothGattAddress, "getAddress(...)");
                        String bluetoothGattCharacteristicUuid = bluetoothGattCharacteristic.getUuid().toString();
                        Intrinsics.checkNotNullExpressionValue(bluetoothGattCharacteristicUuid, "toString(...)");
                        // Wall-clock milliseconds at forwarding time, not the time the value
                        // arrived.
                        Long timeStamp = System.currentTimeMillis();
                        HexFormatter awareWriteTask = new HexFormatter(22);

                        String channelSuffix = callbackChannel.suffix;
                        // With suffix "abc", the name ends in ".onValueChanged.abc"; a zero-length
                        // suffix adds nothing.
                        String channelName = String.join("",
                                "dev.flutter.pigeon.universal_ble.UniversalBleCallbackChannel.onValueChanged",
                                channelSuffix.length() > 0 ? ".".concat(channelSuffix) : ""
                        );
                        // A new BasicMessageChannel is built for each value. It sends address,
                        // characteristic UUID, bytes and timestamp in that order, and hands the
                        // reply to a ReplyHandler that carries the channel name.
                        new BasicMessageChannel(
                                callbackChannel.messenger,
                                channelName,
                                (MessageCodec) CallbackChannel.codec.getValue()
                        ).send(
                                kotlin.collections.CollectionsKt.listOf(new Serializable[]{bluetoothGattAddress, bluetoothGattCharacteristicUuid, bArr2, timeStamp}),
                                new ConnectionReplyHandler(awareWriteTask, channelName, 3)
                        );
                    }
                }
        }
    }
}
