/*
 * Routes platform broadcasts to one of several components, chosen by the kind given at
 * construction, with target cast to the type that kind expects. Kind 0 reports availability
 * changes for an AwareController over its method channel, kind 1 refreshes a DiscoveryService, and
 * kind 2 tracks Bluetooth adapter and bond state for a BleController. Kind 3 feeds power, battery
 * or storage broadcasts into a ConstraintTracker, kind 4 hands work to an executor, kind 5
 * releases a Releasable, and any other kind parses the intent for a ChangeDispatcher. Each
 * instance must be registered only for broadcasts its kind understands, since a target of the
 * wrong type fails its cast.
 */
package app.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.work.Logger;
import audio.ChangeDispatcher;
import audio.ChangeParser;
import ble.BleController;
import ble.BleLog;
import ble.BondIntentParser;
import ble.BondStateChange;
import ble.LogLevel;
import ble.PeripheralPlugin;
import ble.SafeScanner;
import common.ExecutorHolder;
import constraints.BatteryTag;
import constraints.ConstraintTracker;
import constraints.PowerTag;
import constraints.StorageTag;
import fr.talremex.nonetchat.DiscoveryService;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import runnables.ReceiveTask;
import com.google.android.gms.common.api.Releasable;
import video.render.DispatchRunnable;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/** Broadcast receiver whose behaviour is selected by {@code kind}, acting on {@code target}. */
public final class EventReceiver extends BroadcastReceiver {
    /**
     * Selects the branch of onReceive; values 0 to 5 have fixed meanings and every other value
     * falls to the ChangeDispatcher branch.
     */
    public final int kind;
    /**
     * Receiver of the work; its runtime type must match kind, because each branch casts it without
     * checking.
     */
    public final Object target;

    public EventReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                AwareController awareController = (AwareController) this.target;
                // A stopped controller ignores the broadcast entirely, so no link failure and no
                // event are produced.
                if (!awareController.stopped) {
                    // When the feature is no longer available, the open link, if any, is failed
                    // with UNAVAILABLE before the event is sent.
                    if (!awareController.isAvailable()) {
                        AwareConnection awareConnection = awareController.link;
                        if (awareConnection != null) {
                            awareConnection.fail("UNAVAILABLE");
                        }
                    }
                    Map availabilityEvent = MapsKt.mapOf(new Pair("type", "availability"));
                    // stopped is checked again right before the channel call; the event goes out
                    // only while the controller is still running.
                    if (!awareController.stopped) {
                        // The event carries only type=availability and no state value.
                        awareController.channel.invokeMethod("event", availabilityEvent, new CompletionResult(null));
                        return;
                    }
                    return;
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                DiscoveryService discoveryService = (DiscoveryService) this.target;
                DiscoveryService instance = DiscoveryService.instance;
                // Any broadcast this instance receives triggers a refresh; the intent's action and
                // extras are not inspected.
                discoveryService.refresh();
                return;
            case 2:
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                // Only adapter state and bond state actions are handled; any other action returns
                // without effect.
                if (Intrinsics.areEqual(intent.getAction(), "android.bluetooth.adapter.action.STATE_CHANGED")) {
                    // A missing state extra yields Integer.MIN_VALUE, which matches neither 10 nor
                    // 12, so it takes the same path as any state that is not on.
                    int intExtra = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                    PeripheralPlugin peripheralPlugin = ((BleController) this.target).peripheralPlugin;
                    // peripheralPlugin and the scanner are late-initialized; a broadcast arriving
                    // before they are set throws here rather than being ignored.
                    if (peripheralPlugin == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("peripheralPlugin");
                        throw null;
                    }
                    // 12 is the platform's STATE_ON; every other adapter state, including turning
                    // on and turning off, stops the peripheral plugin.
                    if (intExtra != 12) {
                        peripheralPlugin.stop();
                    }
                    BleController bleController = (BleController) this.target;
                    SafeScanner safeScanner = bleController.scanner;
                    if (safeScanner != null) {
                        // The scanner's enabled flag becomes true only for state 12, the
                        // platform's STATE_ON, and false for every other state.
                        safeScanner.enabled = intExtra == 12;
                        Handler handler = bleController.handler;
                        if (handler != null) {
                            // Follow-up work for the controller is posted to its handler rather
                            // than run inside onReceive; with no handler the flag is still written
                            // but nothing is posted.
                            handler.post(new DispatchRunnable(20, (BleController) this.target));
                        }
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("safeScanner");
                    throw null;
                } else if (Intrinsics.areEqual(intent.getAction(), "android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                    // A bond intent without a device yields null from the parser and is logged and
                    // dropped.
                    BondStateChange bondStateChange = BondIntentParser.parse(intent);
                    if (bondStateChange == null) {
                        BleLog.log("No device found in ACTION_BOND_STATE_CHANGED intent");
                        return;
                    }
                    int state = bondStateChange.state;
                    // The MIN_VALUE sentinel from a missing extra clears any pending bonding entry
                    // and reports the device as not bonded, with the third argument set to true.
                    if (state == Integer.MIN_VALUE) {
                        ((BleController) this.target).bondingDevices.remove(bondStateChange.device.getAddress());
                        BleController unknownStateController = (BleController) this.target;
                        String address = bondStateChange.device.getAddress();
                        Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
                        unknownStateController.onBondStateChanged(address, false, true);
                        return;
                    }
                    switch (state) {
                        // BOND_NONE passes whether the address was still in the bonding set as the
                        // third argument, e.g. remove returning true for a device that was
                        // mid-bonding.
                        case 10:
                            LogLevel logLevel = BleLog.level;
                            StringBuilder noneMessage = new StringBuilder();
                            noneMessage.append(bondStateChange.device.getAddress());
                            noneMessage.append(" BOND_NONE");
                            BleLog.log(noneMessage.toString());
                            boolean remove = ((BleController) this.target).bondingDevices.remove(bondStateChange.device.getAddress());
                            BleController noneController = (BleController) this.target;
                            String noneAddress = bondStateChange.device.getAddress();
                            Intrinsics.checkNotNullExpressionValue(noneAddress, "getAddress(...)");
                            noneController.onBondStateChanged(noneAddress, false, remove);
                            return;
                        // BOND_BONDING only records the address and logs it at verbose level; no
                        // bond callback fires until bonding ends.
                        case 11:
                            Set set = ((BleController) this.target).bondingDevices;
                            String bondingAddress = bondStateChange.device.getAddress();
                            Intrinsics.checkNotNullExpressionValue(bondingAddress, "getAddress(...)");
                            set.add(bondingAddress);
                            LogLevel bondingLogLevel = BleLog.level;
                            StringBuilder bondingMessage = new StringBuilder();
                            bondingMessage.append(bondStateChange.device.getAddress());
                            bondingMessage.append(" BOND_BONDING");
                            String message = bondingMessage.toString();
                            Intrinsics.checkNotNullParameter(message, "message");
                            if (BleLog.isEnabled(LogLevel.VERBOSE)) {
                                Log.v("UniversalBle", BleLog.format(message));
                                return;
                            }
                            return;
                        // BOND_BONDED clears the pending entry and reports bonded, with the third
                        // argument false.
                        case 12:
                            ((BleController) this.target).bondingDevices.remove(bondStateChange.device.getAddress());
                            BleController bondedController = (BleController) this.target;
                            String bondedAddress = bondStateChange.device.getAddress();
                            Intrinsics.checkNotNullExpressionValue(bondedAddress, "getAddress(...)");
                            bondedController.onBondStateChanged(bondedAddress, true, false);
                            return;
                        // Any other bond state value is ignored.
                        default:
                            return;
                    }
                } else {
                    return;
                }
            case 3:
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                ConstraintTracker constraintTracker = (ConstraintTracker) this.target;
                // The tracker's state picks which constraint it watches: 0 for charging, 1 for
                // battery level, anything else for storage.
                switch (constraintTracker.state) {
                    case 0:
                        // Broadcasts without an action are ignored before anything is logged.
                        String action = intent.getAction();
                        if (action == null) {
                            return;
                        }
                        Logger.get().debug(PowerTag.TAG, "Received ".concat(action));
                        // Power-connection and charging actions drive the same flag: disconnected
                        // or discharging gives false, connected or charging gives true.
                        switch (action) {
                            case "android.intent.action.ACTION_POWER_DISCONNECTED":
                                constraintTracker.update(Boolean.FALSE);
                                return;
                            case "android.os.action.DISCHARGING":
                                constraintTracker.update(Boolean.FALSE);
                                return;
                            case "android.os.action.CHARGING":
                                constraintTracker.update(Boolean.TRUE);
                                return;
                            case "android.intent.action.ACTION_POWER_CONNECTED":
                                constraintTracker.update(Boolean.TRUE);
                                return;
                            default:
                                return;
                        }
                    case 1:
                        if (intent.getAction() == null) {
                            return;
                        }
                        Logger.get().debug(BatteryTag.TAG, "Received " + intent.getAction());
                        String batteryAction = intent.getAction();
                        if (batteryAction != null) {
                            int batteryHash = batteryAction.hashCode();
                            // The string hash only pre-selects a candidate and the equals call
                            // decides, so BATTERY_LOW sets false, BATTERY_OKAY sets true and any
                            // other action changes nothing.
                            if (batteryHash != -1980154005) {
                                if (batteryHash == 490310653 && batteryAction.equals("android.intent.action.BATTERY_LOW")) {
                                    constraintTracker.update(Boolean.FALSE);
                                    return;
                                }
                                return;
                            } else if (batteryAction.equals("android.intent.action.BATTERY_OKAY")) {
                                constraintTracker.update(Boolean.TRUE);
                                return;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    default:
                        if (intent.getAction() == null) {
                            return;
                        }
                        Logger.get().debug(StorageTag.TAG, "Received " + intent.getAction());
                        String storageAction = intent.getAction();
                        if (storageAction != null) {
                            int storageHash = storageAction.hashCode();
                            // Same hash-then-equals selection as the battery branch:
                            // DEVICE_STORAGE_LOW sets false, DEVICE_STORAGE_OK sets true, anything
                            // else is ignored.
                            if (storageHash != -1181163412) {
                                if (storageHash == -730838620 && storageAction.equals("android.intent.action.DEVICE_STORAGE_OK")) {
                                    constraintTracker.update(Boolean.TRUE);
                                    return;
                                }
                                return;
                            } else if (storageAction.equals("android.intent.action.DEVICE_STORAGE_LOW")) {
                                constraintTracker.update(Boolean.FALSE);
                                return;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                }
            // The work runs on the holder's executor instead of inside onReceive; the task
            // receives this receiver and the context.
            case 4:
                ((Executor) ((ExecutorHolder) this.target).executor).execute(new ReceiveTask(13, this, context));
                return;
            // The target is released on the first broadcast of any action.
            case 5:
                ((Releasable) this.target).release();
                return;
            default:
                // The sticky broadcast replayed at registration is skipped, so only changes after
                // registering are parsed and dispatched with the dispatcher's own filter and flag.
                if (!isInitialStickyBroadcast()) {
                    ChangeDispatcher changeDispatcher = (ChangeDispatcher) this.target;
                    changeDispatcher.dispatch(ChangeParser.parse(context, intent, changeDispatcher.filter, changeDispatcher.flag));
                    return;
                }
                return;
        }
    }
}
