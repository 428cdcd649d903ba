/*
 * Serves as one broadcast receiver for several owners, with kind choosing how target is cast and
 * what a broadcast does. Kind 0 reports availability changes to an AwareConnectionManager, kind 1
 * refreshes a DiscoveryService's relay state, kind 2 handles Bluetooth adapter and bond changes
 * for a GattCallbackHandler3, kind 3 feeds battery and storage broadcasts into a WorkManager
 * constraint tracker, kind 4 refreshes a Media3 network type observer, and any other kind updates
 * a Media3 audio capabilities receiver. A target of the wrong type throws ClassCastException.
 */
package app.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import app.ble.channel.BleController;
import app.ble.channel.BleIntentParser;
import app.ble.channel.BondStateEvent;
import app.ble.channel.GattCallbackHandler3;
import app.ble.channel.LogSink;
import app.ble.channel.UniversalBleLogger;
import app.playback.dispatch.DispatchTask;

import fr.talremex.nonetchat.DiscoveryService;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import java.util.concurrent.Executor;

public final class SystemEventReceiver extends BroadcastReceiver {
    /**
     * DEFAULT_KIND selects the AwareConnectionManager branch.
     */
    public static final int DEFAULT_KIND = 0;
    public final int kind;
    public final Object target;

    public SystemEventReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
        case 1:
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            ((DiscoveryService) this.target).updateRelayState();
            return;
        case 2:
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            // Only the adapter state and bond state actions are handled; any other action does
            // nothing.
            if (Intrinsics.areEqual(intent.getAction(), "android.bluetooth.adapter.action.STATE_CHANGED")) {
                BleController plugin1 = ((GattCallbackHandler3)this.target).peripheralPlugin;
                // peripheralPlugin must be set before adapter broadcasts arrive, or this throws.
                if (plugin1 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("peripheralPlugin");
                    throw null;
                }
                // 12 is BluetoothAdapter.STATE_ON; any other state, and a missing extra read as
                // Integer.MIN_VALUE, counts as off.
                if (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE) != 12) {
                    plugin1.onAdapterOff();
                }
                // The follow-up DispatchTask is posted whatever the new state, and is skipped only
                // when no handler exists.
                Handler handler1 = ((GattCallbackHandler3)this.target).handler;
                if (handler1 != null) {
                    final GattCallbackHandler3 plugin2 = ((GattCallbackHandler3)this.target);
                    handler1.post(new DispatchTask(15, plugin2));
                }
            } else if (Intrinsics.areEqual(intent.getAction(), "android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                final BondStateEvent bleDevice1 = BleIntentParser.parseBondState(intent);
                if (bleDevice1 == null) {
                    // Without a device there is no address to update, so only an error is logged.
                    UniversalBleLogger.error("No device found in ACTION_BOND_STATE_CHANGED intent");
                } else if (bleDevice1.bondState != Integer.MIN_VALUE) {
                    // 10, 11 and 12 are BOND_NONE, BOND_BONDING and BOND_BONDED; other states are
                    // ignored.
                    switch (bleDevice1.bondState) {
                        case 10:
                            final LogSink level2 = UniversalBleLogger.level;
                            UniversalBleLogger.error(bleDevice1.device.getAddress() + " BOND_NONE");
                            // Whether the address was still pending is passed on: a device that
                            // went BONDING then NONE passes true, while a NONE with no bonding
                            // before it passes false.
                            final boolean remove1 = ((GattCallbackHandler3)this.target).pendingBonds.remove(bleDevice1.device.getAddress());
                            final GattCallbackHandler3 plugin3 = ((GattCallbackHandler3)this.target);
                            final String address2 = bleDevice1.device.getAddress();
                            Intrinsics.checkNotNullExpressionValue(address2, "getAddress(...)");
                            plugin3.onBondStateChanged(address2, false, remove1);
                            break;
                        case 11:
                            final String address1 = bleDevice1.device.getAddress();
                            Intrinsics.checkNotNullExpressionValue(address1, "getAddress(...)");
                            ((GattCallbackHandler3)this.target).pendingBonds.add(address1);
                            final LogSink level3 = UniversalBleLogger.level;
                            final String s4 = bleDevice1.device.getAddress() + " BOND_BONDING";
                            Intrinsics.checkNotNullParameter(s4, "message");
                            // The BONDING message is only logged when the logger allows verbose
                            // output.
                            if (UniversalBleLogger.isLoggable(LogSink.VERBOSE)) {
                                Log.v("UniversalBle", UniversalBleLogger.timestamp(s4));
                                break;
                            }
                            break;
                        case 12:
                            ((GattCallbackHandler3)this.target).pendingBonds.remove(bleDevice1.device.getAddress());
                            final GattCallbackHandler3 plugin4 = ((GattCallbackHandler3)this.target);
                            final String address3 = bleDevice1.device.getAddress();
                            Intrinsics.checkNotNullExpressionValue(address3, "getAddress(...)");
                            // A completed bond clears the pending entry and passes false as the
                            // last argument.
                            plugin4.onBondStateChanged(address3, true, false);
                            break;
                    }
                } else {
                    ((GattCallbackHandler3)this.target).pendingBonds.remove(bleDevice1.device.getAddress());
                    final GattCallbackHandler3 plugin5 = ((GattCallbackHandler3)this.target);
                    final String address4 = bleDevice1.device.getAddress();
                    Intrinsics.checkNotNullExpressionValue(address4, "getAddress(...)");
                    plugin5.onBondStateChanged(address4, false, true);
                }
            }
            return;
        case 3:
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            final androidx.work.impl.constraints.trackers.BroadcastReceiverConstraintTracker tracker = (androidx.work.impl.constraints.trackers.BroadcastReceiverConstraintTracker)this.target;
            // The tracker class selects which pair of system actions this tracker follows. Each pair maps to
            // setState(TRUE) or setState(FALSE), and any other action is ignored after being logged.
            switch (tracker instanceof androidx.work.impl.constraints.trackers.BatteryChargingTracker ? 0 : tracker instanceof androidx.work.impl.constraints.trackers.BatteryNotLowTracker ? 1 : 2) {
                case 0: {
                    // A broadcast without an action is dropped before logging.
                    if (intent.getAction() == null) {
                        return;
                    }
                    final androidx.work.Logger logger = androidx.work.Logger.get();
                    final String tag = androidx.work.Logger.tagWithPrefix("BatteryChrgTracker");
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Received ");
                    sb.append(intent.getAction());
                    logger.debug(tag, sb.toString());
                    final String action = intent.getAction();
                    if (action == null) {
                        return;
                    }
                    switch (action) {
                        default:
                            return;
                        case "android.intent.action.ACTION_POWER_DISCONNECTED":
                            tracker.setState(Boolean.FALSE);
                            return;
                        case "android.intent.action.ACTION_POWER_CONNECTED":
                            tracker.setState(Boolean.TRUE);
                            return;
                        // The power connect and disconnect actions and the charging and
                        // discharging actions drive the same state, so either pair moves it.
                        case "android.os.action.DISCHARGING":
                            tracker.setState(Boolean.FALSE);
                            return;
                        case "android.os.action.CHARGING":
                            tracker.setState(Boolean.TRUE);
                            return;
                    }
                }
                case 1: {
                    if (intent.getAction() == null) {
                        return;
                    }
                    final androidx.work.Logger logger = androidx.work.Logger.get();
                    final String tag = androidx.work.Logger.tagWithPrefix("BatteryNotLowTracker");
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Received ");
                    sb.append(intent.getAction());
                    logger.debug(tag, sb.toString());
                    final String action = intent.getAction();
                    if (action == null) {
                        return;
                    }
                    switch (action) {
                        default:
                            return;
                        case "android.intent.action.BATTERY_LOW":
                            tracker.setState(Boolean.FALSE);
                            return;
                        case "android.intent.action.BATTERY_OKAY":
                            tracker.setState(Boolean.TRUE);
                            return;
                    }
                }
                // Any tracker that is neither battery type reaches this storage branch, so its
                // state comes only from the storage actions.
                default: {
                    if (intent.getAction() == null) {
                        return;
                    }
                    final androidx.work.Logger logger = androidx.work.Logger.get();
                    final String tag = androidx.work.Logger.tagWithPrefix("StorageNotLowTracker");
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Received ");
                    sb.append(intent.getAction());
                    logger.debug(tag, sb.toString());
                    final String action = intent.getAction();
                    if (action == null) {
                        return;
                    }
                    switch (action) {
                        default:
                            return;
                        case "android.intent.action.DEVICE_STORAGE_LOW":
                            tracker.setState(Boolean.FALSE);
                            return;
                        case "android.intent.action.DEVICE_STORAGE_OK":
                            tracker.setState(Boolean.TRUE);
                            return;
                    }
                }
            }
        case 4:
            // Media3's NetworkTypeObserver receiver, merged here: it refreshes the observer's
            // network type, which has no public form, so the observer's private
            // handleConnectivityActionBroadcast is called by reflection, on this receiving thread
            // rather than the observer's private background executor.
            try {
                final java.lang.reflect.Method refresh = androidx.media3.common.util.NetworkTypeObserver.class.getDeclaredMethod("handleConnectivityActionBroadcast", Context.class);
                refresh.setAccessible(true);
                refresh.invoke((androidx.media3.common.util.NetworkTypeObserver) this.target, context);
            } catch (ReflectiveOperationException e) {
                // InvocationTargetException is also a ReflectiveOperationException, so an
                // exception thrown inside the observer method is wrapped too and leaves onReceive
                // as an IllegalStateException; a missing method fails the same way.
                throw new IllegalStateException(e);
            }
            return;
        case 0: {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            final AwareConnectionManager connectionManager2 = (AwareConnectionManager)this.target;
            // A closed manager ignores broadcasts entirely.
            if (connectionManager2.closed) {
                return;
            }
            // When the feature is not available, only the current transfer, if any, gets an
            // UNAVAILABLE error.
            if (!connectionManager2.isAwareAvailable()) {
                final AwareLink transfer2 = connectionManager2.transfer;
                if (transfer2 != null) {
                    transfer2.reportError("UNAVAILABLE");
                }
            }
            // The event carries only its type, with no availability value, and goes out whether or
            // not the feature is available.
            final Map map = MapsKt.mapOf(new Pair("type", "availability"));
            // closed is checked again after reportError, so no event is sent once the manager is
            // closed by then.
            if (!connectionManager2.closed) {
                connectionManager2.channel.invokeMethod("event", map, new ResultCallbackAdapter(null));
            }
            return;
        }
        default: {
            // The sticky broadcast replayed at registration reports the current state rather than
            // a change, so it is skipped; only later broadcasts override the capabilities with
            // ones read from the context.
            if (!this.isInitialStickyBroadcast()) {
                final androidx.media3.exoplayer.audio.AudioCapabilitiesReceiver receiver = (androidx.media3.exoplayer.audio.AudioCapabilitiesReceiver)this.target;
                receiver.overrideCapabilities(androidx.media3.exoplayer.audio.AudioCapabilities.getCapabilities(context));
                return;
            }
            return;
        }
        }
    }
}
