/*
 * Runs one of two actions when invoke() is called, picked by kind. Kind 0 tears down active work
 * across five plugins. On API 26 and up it fails pending aware and hotspot calls with "ACCESS". It
 * then disarms any recording gate, stops the current media, finishes any playback session and
 * finally releases everything the FindingPlugin holds. Any other kind answers whether a GATT
 * dispatcher may still act on a characteristic. It first runs checks without a lock, then rechecks
 * session and dispatcher state under BleLayer.LOCK.
 */
package app.discovery;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import ble.BleLayer;
import ble.CompletionJob;
import ble.GattDispatcher;
import ble.GattLookup;
import ble.GattServerSession;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GattServerTask implements Function0 {
    public final int kind;
    public final Object receiver;
    public final Object context;
    public final Object connection;
    public final Object callback;
    public final Object target;

    public GattServerTask(Object receiver, Object context, Object connection, Object callback, Object target, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.context = context;
        this.connection = connection;
        this.callback = callback;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        boolean z;
        switch (this.kind) {
            case 0:
                WifiAwarePlugin plugin = (WifiAwarePlugin) this.receiver;
                HotspotPlugin plugin2 = (HotspotPlugin) this.context;
                LocalMediaPlugin plugin3 = (LocalMediaPlugin) this.connection;
                TalkiePcmPlugin plugin4 = (TalkiePcmPlugin) this.callback;
                FindingPlugin plugin5 = (FindingPlugin) this.target;
                // Below API 26 both pending-call failures are skipped. A missing session or
                // pending call is passed over without error.
                if (Build.VERSION.SDK_INT >= 26) {
                    AwareController activeSession = plugin.aware;
                    if (activeSession != null) {
                        AwareConnection pendingCall = activeSession.link;
                        if (pendingCall != null) {
                            pendingCall.fail("ACCESS");
                        }
                    }
                }
                if (Build.VERSION.SDK_INT >= 26) {
                    WifiDiscoveryManager hotspotSession = plugin2.uwbHandler;
                    if (hotspotSession != null) {
                        HotspotSessionBase hotspotCall = hotspotSession.operation;
                        if (hotspotCall != null) {
                            hotspotCall.reportError("ACCESS");
                        }
                    }
                }
                // Any Throwable from disarming is swallowed, so the media, playback and plugin
                // teardown after it still run.
                try {
                    RecordingBinding recordingOwner = plugin3.session;
                    if (recordingOwner != null) {
                        app.mp4.recording.RecordingPolicy nativeRecordingGate = recordingOwner.ownershipGate;
                        if (nativeRecordingGate != null) {
                            nativeRecordingGate.disable();
                        }
                    }
                } catch (Throwable unused) {
                }
                MediaOwner mediaOwner = plugin3.owner;
                if (mediaOwner != null) {
                    // Media is stopped by the owner's id, and only when an owner is set.
                    plugin3.stopMedia(mediaOwner.token);
                }
                PlaybackSession playbackSession = plugin4.session;
                if (playbackSession != null) {
                    plugin4.finishSession(playbackSession, null);
                }
                // Runs last, after the per-plugin sessions above have been ended.
                plugin5.releaseAll();
                return Unit.INSTANCE;
            default:
                BleLayer bleLayer2 = (BleLayer) this.receiver;
                GattServerSession session = (GattServerSession) this.context;
                BluetoothGattServer bluetoothGattServer = (BluetoothGattServer) this.connection;
                GattDispatcher dispatcher = (GattDispatcher) this.callback;
                BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) this.target;
                z = false;
                // Without the lock, all of these must hold: the session is active in the layer,
                // the server object is the one captured, the server is not closed, the lookup maps
                // the device address back to this exact device, the address is not blocked, and
                // the service's characteristic for this UUID is this exact characteristic. Any
                // failure returns false without taking the lock.
                if (bleLayer2.isActive(session) && (BluetoothGattServer) session.server().gattServer == bluetoothGattServer && !session.server().closed && ((GattLookup) session.server().lookup).find(dispatcher.device.getAddress()) == dispatcher.device && !((Boolean) ((kotlin.jvm.functions.Function1) session.server().isBlocked).invoke(dispatcher.device.getAddress())) && ((BluetoothGattService) session.service().gattService).getCharacteristic(characteristic.getUuid()) == characteristic) {
                    // Under BleLayer.LOCK, several values are read together, consistent with other
                    // code that holds the same lock: the layer's session, the shared active
                    // session, the stop flag, cancellation, readiness, the device session's
                    // finished flag and the dispatcher's registration.
                    synchronized (BleLayer.LOCK) {
                        if (bleLayer2.session == session) {
                            if (BleLayer.activeSession == session) {
                                if (!bleLayer2.stopped) {
                                    if (!session.cancelled) {
                                        if (session.ready) {
                                            if (!((CompletionJob) ((BleGattDevice) session.service().device).session).finished) {
                                                // The dispatcher must still be the object stored
                                                // under its key, so a different dispatcher
                                                // registered under the same key fails.
                                                if (((LinkedHashMap) session.dispatchers).get(dispatcher.key) == dispatcher) {
                                                    if (!dispatcher.cancelled) {
                                                        if (!dispatcher.completed) {
                                                            // Only a live, unfinished dispatcher with no
                                                            // recorded error yields true.
                                                            if (dispatcher.error == null) {
                                                                z = true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return z;
        }
    }
}
