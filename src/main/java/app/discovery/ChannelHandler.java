/*
 * Answers Flutter method-channel calls with native Android work. One class serves three channels,
 * and the constructor's mode picks which one. Mode 0 hands each call to a background task. Mode 1
 * drives the discovery service, relay mode, arrival alarms, notification claims, window protection
 * and settings screens, replying with a snapshot from a DiscoveryManager built for each call. Any
 * other mode serves reads of installed-app packages, contact-card insertion, secure-storage and
 * attachment work, storage queries and content-URI reads. All three share one RadioPlugin, which
 * holds the context, activity, executor and the single-slot pendingResult and pendingFilePicker
 * fields that keep only one activity-result request open at a time.
 */
package app.discovery;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;

import app.dispatch.ActionDispatcher;

import fr.talremex.nonetchat.DiscoveryService;
import fr.talremex.nonetchat.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Every path must settle the Result exactly once: with success, error or notImplemented, or by
 * passing it to a task, a callback or a pending-result slot that replies later. If a path returns
 * without doing any of these, the Dart caller's future never completes.
 */
public final class ChannelHandler implements MethodChannel.MethodCallHandler {
    /**
     * Picks the handler branch in onMethodCall: 0 dispatches asynchronously, 1 runs handleCall,
     * and every other value runs the default branch.
     */
    public final int mode;
    /**
     * Shared with the other handlers. Its context, activity, executor and pending slots are read
     * fresh on each call, so a change of activity between calls is seen at once.
     */
    public final RadioPlugin owner;

    public ChannelHandler(RadioPlugin pluginState, int i) {
        this.mode = i;
        this.owner = pluginState;
    }

    /**
     * Serves the mode-1 channel. It builds a DiscoveryManager over the context, then switches on
     * the method name. Each case re-checks the name with equals, so a different string with the
     * same hash code falls through to notImplemented. Inside the try, a SecurityException becomes
     * a PERMISSION error and any other Exception becomes UNAVAILABLE. The specific messages thrown
     * inside the cases therefore never reach Dart.
     */
    private final void handleCall(MethodCall methodCall, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(methodCall, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        RadioPlugin pluginState = this.owner;
        Context context = pluginState.context;
        // This check runs before the try block, so a missing context is thrown to the caller
        // instead of being turned into a channel error.
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        // A fresh probe is made for each call. State that has to last between calls is read back
        // through it, for example probe.prefs at the relayStopRevision check.
        DiscoveryManager probe = new DiscoveryManager(context);
        try {
            String str = methodCall.method;
            if (str == null) {
                result.notImplemented();
                return;
            }
            // Each case label is the String hashCode of the method name it guards.
            switch (str.hashCode()) {
                case -1884638054:
                    if (str.equals("backgroundAllowed")) {
                        // Only a Boolean TRUE enables background work. A missing, null or
                        // non-boolean "enabled" counts as false, and false stops the service.
                        Object argument = methodCall.argument("enabled");
                        Boolean bool = Boolean.TRUE;
                        boolean areEqual = Intrinsics.areEqual(argument, bool);
                        // The flag is written before the service is stopped or started, and the
                        // later check reads the eligible flag.
                        probe.setEnabled(areEqual);
                        if (!areEqual) {
                            Context context4 = pluginState.context;
                            if (context4 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("context");
                                throw null;
                            }
                            Context context5 = pluginState.context;
                            if (context5 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("context");
                                throw null;
                            }
                            // Turning background off always sends a stop for DiscoveryService,
                            // whether or not it is running.
                            context4.stopService(new Intent(context5, (Class<?>) DiscoveryService.class));
                        } else if (probe.prefs.getBoolean("eligible", false) && EngineManager.engineState.acquired) {
                            probe.startBleScan();
                            Context context2 = pluginState.context;
                            if (context2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("context");
                                throw null;
                            }
                            Context context3 = pluginState.context;
                            if (context3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("context");
                                throw null;
                            }
                            androidx.core.content.ContextCompat.startForegroundService(context2, new Intent(context3, (Class<?>) DiscoveryService.class));
                        }
                        // The snapshot is taken after the change, so the reply shows the resulting
                        // state and not the state before the call.
                        result.success(probe.getStatus());
                        return;
                    }
                    result.notImplemented();
                    return;
                case -1836881191:
                    if (str.equals("lockWindowIdentity")) {
                        // Replies with the session id only when the current activity is a live
                        // MainActivity. A finishing or destroyed activity, another activity type,
                        // or no activity all reply null.
                        Activity activity = pluginState.activity;
                        MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
                        String sessionId = null;
                        if (mainActivity != null) {
                            if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
                                mainActivity = null;
                            }
                            if (mainActivity != null) {
                                sessionId = mainActivity.sessionId;
                            }
                        }
                        result.success(sessionId);
                        return;
                    }
                    result.notImplemented();
                    return;
                case -1790160387:
                    // A missing key becomes the empty string and a missing revision becomes -1.
                    // The store decides what these defaults mean.
                    if (str.equals("arrivalRemaining")) {
                        // Static read only; the value is not used.
                        Object lock = ArrivalAlarmStore.lock;
                        Context context6 = pluginState.context;
                        if (context6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        ArrivalAlarmStore arrivalAlarmStore = new ArrivalAlarmStore(context6);
                        String str2 = (String) methodCall.argument("key");
                        if (str2 == null) {
                            str2 = "";
                        }
                        Integer num = (Integer) methodCall.argument("revision");
                        result.success(arrivalAlarmStore.getRemainingTime(num != null ? num.intValue() : -1, str2));
                        return;
                    }
                    result.notImplemented();
                    return;
                case -1753558608:
                    // Every string argument defaults to the empty string, revision defaults to -1
                    // and remainingMs defaults to -1L. The reply is whatever scheduleArrival
                    // returns.
                    if (str.equals("arrivalSchedule")) {
                        // Static read only; the value is not used.
                        Object lock = ArrivalAlarmStore.lock;
                        Context context7 = pluginState.context;
                        if (context7 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        ArrivalAlarmStore arrivalAlarmStore2 = new ArrivalAlarmStore(context7);
                        String str3 = (String) methodCall.argument("key");
                        if (str3 == null) {
                            str3 = "";
                        }
                        Integer num2 = (Integer) methodCall.argument("revision");
                        int intValue = num2 != null ? num2.intValue() : -1;
                        // Read as Number because Dart integers can arrive as Integer or Long. For
                        // example, an Integer 1500 becomes 1500L here.
                        Number number = (Number) methodCall.argument("remainingMs");
                        long longValue = number != null ? number.longValue() : -1L;
                        String str4 = (String) methodCall.argument("title");
                        if (str4 == null) {
                            str4 = "";
                        }
                        String str5 = (String) methodCall.argument("body");
                        String str6 = str5 != null ? str5 : "";
                        String str7 = (String) methodCall.argument("channelName");
                        if (str7 == null) {
                            str7 = "";
                        }
                        String str8 = (String) methodCall.argument("channelDescription");
                        String str9 = str8 != null ? str8 : "";
                        // The presentation map is copied into a JSONObject when present, and null
                        // is passed on unchanged.
                        Map map = (Map) methodCall.argument("presentation");
                        result.success(ArrivalAlarmStore.scheduleArrival(arrivalAlarmStore2, str3, intValue, longValue, str4, str6, str7, str9, map != null ? new JSONObject(map) : null));
                        return;
                    }
                    result.notImplemented();
                    return;
                case -1688358773:
                    if (str.equals("googlePlayServices")) {
                        // Replies true only when the availability call returns 0. Any other return
                        // code replies false.
                        com.google.android.gms.common.GoogleApiAvailabilityLight playServices = com.google.android.gms.common.GoogleApiAvailability.getInstance();
                        Context context8 = pluginState.context;
                        if (context8 != null) {
                            result.success(Boolean.valueOf(playServices.isGooglePlayServicesAvailable(context8, com.google.android.gms.common.GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0));
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                    }
                    result.notImplemented();
                    return;
                case -1034346202:
                    // The order is: mark the probe ineligible, tear the plugins down, stop the
                    // service, then run the reset task. No reply is sent here, because
                    // ResetLocalStateTask is given the Result and the probe and answers when it
                    // finishes.
                    if (str.equals("resetLocalData")) {
                        probe.setEligible(false);
                        pluginState.callbacks.invoke();
                        Context context9 = pluginState.context;
                        if (context9 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        Context context10 = pluginState.context;
                        if (context10 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        context9.stopService(new Intent(context10, (Class<?>) DiscoveryService.class));
                        ResetLocalStateTask resetLocalStateTask = new ResetLocalStateTask(pluginState, result, probe);
                        // The task runs on ArrivalAlarmStore's shared executor, wrapped in a
                        // DelayedInvoker with argument 2, so handleCall returns before the reset
                        // finishes.
                        ArrivalAlarmStore.executor.execute(new DelayedInvoker(2, resetLocalStateTask));
                        return;
                    }
                    result.notImplemented();
                    return;
                case -966456505:
                    if (str.equals("claimNotification")) {
                        String str10 = (String) methodCall.argument("id");
                        if (str10 == null) {
                            str10 = "";
                        }
                        // The id defaults to the empty string and minutes defaults to 5. The reply
                        // is whatever probe.tryRecordNotification returns.
                        Integer num3 = (Integer) methodCall.argument("minutes");
                        result.success(probe.tryRecordNotification(num3 != null ? num3.intValue() : 5, str10));
                        return;
                    }
                    result.notImplemented();
                    return;
                case -930847859:
                    // Only TRUE counts as eligible. Becoming eligible just records the flag and
                    // starts nothing. Becoming ineligible also cancels any package probe, tears
                    // the plugins down and stops the service, then replies null.
                    if (str.equals("eligibility")) {
                        Object argument2 = methodCall.argument("eligible");
                        Boolean bool2 = Boolean.TRUE;
                        boolean areEqual2 = Intrinsics.areEqual(argument2, bool2);
                        probe.setEligible(areEqual2);
                        if (!areEqual2) {
                            PackageProbe packageProbe = pluginState.probe;
                            if (packageProbe != null) {
                                packageProbe.cancel();
                            }
                            pluginState.callbacks.invoke();
                            Context context11 = pluginState.context;
                            if (context11 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("context");
                                throw null;
                            }
                            Context context12 = pluginState.context;
                            if (context12 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("context");
                                throw null;
                            }
                            context11.stopService(new Intent(context12, (Class<?>) DiscoveryService.class));
                            result.success(null);
                            return;
                        }
                        result.success(null);
                        return;
                    }
                    result.notImplemented();
                    return;
                case -912957485:
                    // An absent key becomes the empty string, which is passed to cancelAlarm as
                    // is. The reply is always null.
                    if (str.equals("arrivalCancel")) {
                        // Static read only; the value is not used.
                        Object lock = ArrivalAlarmStore.lock;
                        Context context13 = pluginState.context;
                        if (context13 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        ArrivalAlarmStore arrivalAlarmStore3 = new ArrivalAlarmStore(context13);
                        String str11 = (String) methodCall.argument("key");
                        if (str11 == null) {
                            str11 = "";
                        }
                        arrivalAlarmStore3.cancelAlarm(str11);
                        result.success(null);
                        return;
                    }
                    result.notImplemented();
                    return;
                case -804429082:
                    // When the arguments are not a map, the empty map is used instead.
                    // The reply is startBleScan()'s result, even when the service is not requested
                    // because isEligibleAndEnabled is false or the engine state is not acquired.
                    if (str.equals("configure")) {
                        Object obj = methodCall.arguments;
                        Map map2 = obj instanceof Map ? (Map) obj : null;
                        if (map2 == null) {
                            map2 = kotlin.collections.MapsKt.emptyMap();
                        }
                        probe.saveSettings(map2);
                        boolean start = probe.startBleScan();
                        if (probe.isEligibleAndEnabled() && EngineManager.engineState.acquired) {
                            Context context14 = pluginState.context;
                            if (context14 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("context");
                                throw null;
                            }
                            Context context15 = pluginState.context;
                            if (context15 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("context");
                                throw null;
                            }
                            androidx.core.content.ContextCompat.startForegroundService(context14, new Intent(context15, (Class<?>) DiscoveryService.class));
                        }
                        result.success(Boolean.valueOf(start));
                        return;
                    }
                    result.notImplemented();
                    return;
                case -353951458:
                    // The kind and channelId default to the empty string, and the pattern defaults
                    // to an empty array. The activity may be null and is passed through as is. A
                    // pattern of any type other than long[] fails the cast and replies
                    // UNAVAILABLE.
                    if (str.equals("attention")) {
                        Context context16 = pluginState.context;
                        if (context16 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        Activity activity2 = pluginState.activity;
                        String str12 = (String) methodCall.argument("kind");
                        if (str12 == null) {
                            str12 = "";
                        }
                        String str13 = (String) methodCall.argument("channelId");
                        if (str13 == null) {
                            str13 = "";
                        }
                        long[] jArr = (long[]) methodCall.argument("pattern");
                        if (jArr == null) {
                            jArr = new long[0];
                        }
                        result.success(Boolean.valueOf(DiscoveryNotifier.vibrateIfAllowed(context16, activity2, str12, str13, jArr)));
                        return;
                    }
                    result.notImplemented();
                    return;
                case -255442837:
                    if (str.equals("enableBluetooth")) {
                        // RadioPlugin takes over the Result, and no reply is sent from here.
                        pluginState.enableBluetooth(result);
                        return;
                    }
                    result.notImplemented();
                    return;
                case -62744626:
                    // Runs only when DeviceState.isSecured reports true. Otherwise the exception
                    // at the end of this case produces an UNAVAILABLE error. The options are read
                    // from an empty map, and the preferences file name falls back to
                    // "FlutterSecureStorage".
                    if (str.equals("confirmLocalSecretErasure")) {
                        Context context17 = pluginState.context;
                        if (context17 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        if (DeviceState.isSecured(context17)) {
                            Map map3 = kotlin.collections.MapsKt.emptyMap();
                            new HashMap(map3);
                            String readString = ble.bridge.OptionsReader.getString("sharedPreferencesName", map3);
                            if (readString == null) {
                                readString = "FlutterSecureStorage";
                            }
                            ble.bridge.OptionsReader.getString("preferencesKeyPrefix", map3);
                            ble.bridge.OptionsReader.getBoolean("resetOnError", map3, false);
                            ble.bridge.OptionsReader.getBoolean("migrateOnAlgorithmChange", map3, true);
                            ble.bridge.OptionsReader.getBoolean("migrateWithBackup", map3, false);
                            ble.bridge.OptionsReader.getBoolean("encryptedSharedPreferences", map3, false);
                            ble.bridge.OptionsReader.getBoolean("enforceBiometrics", map3, false);
                            String readString2 = ble.bridge.OptionsReader.getString("biometricType", map3);
                            if (readString2 == null) {
                                readString2 = "biometricOrDeviceCredential";
                            }
                            // Only the two listed biometric types are accepted. Any other value
                            // throws, and the outer catch turns that into UNAVAILABLE.
                            if (!"strongBiometricOnly".equals(readString2) && !"biometricOrDeviceCredential".equals(readString2)) {
                                throw new IllegalArgumentException(("Unknown biometricType: '" + readString2 + "'. Expected one of: strongBiometricOnly, biometricOrDeviceCredential").toString());
                            }
                            "strongBiometricOnly".equals(readString2);
                            if (ble.bridge.OptionsReader.getString("biometricPromptTitle", map3) == null) {
                                ble.bridge.OptionsReader.getString("prefOptionBiometricPromptTitle", map3);
                            }
                            if (ble.bridge.OptionsReader.getString("biometricPromptSubtitle", map3) == null) {
                                ble.bridge.OptionsReader.getString("prefOptionBiometricPromptSubtitle", map3);
                            }
                            ble.bridge.OptionsReader.getString("biometricPromptNegativeButton", map3);
                            ble.bridge.OptionsReader.getString("storageCipherAlgorithm", map3);
                            ble.bridge.OptionsReader.getString("keyCipherAlgorithm", map3);
                            Context context18 = pluginState.context;
                            if (context18 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("context");
                                throw null;
                            }
                            // Mode 0 is Context.MODE_PRIVATE, the file named by the resolved
                            // readString.
                            SharedPreferences sharedPreferences = context18.getSharedPreferences(readString, 0);
                            // Success needs two things: the clear must commit, and a fresh read
                            // must find no entries. If either fails, the caller gets UNAVAILABLE
                            // rather than a false success.
                            if (!sharedPreferences.edit().clear().commit() || !sharedPreferences.getAll().isEmpty()) {
                                throw new IllegalStateException("Check failed.");
                            }
                            result.success(null);
                            return;
                        }
                        throw new IllegalStateException("Check failed.");
                    }
                    result.notImplemented();
                    return;
                case -3866668:
                    // Turning relay on needs a visible activity, a stopRevision equal to the
                    // stored relayStopRevision (0 when none is stored), eligibility, and the
                    // BLE permissions. Turning it off skips all of these checks.
                    if (str.equals("relayMode")) {
                        boolean areEqual3 = Intrinsics.areEqual(methodCall.argument("enabled"), Boolean.TRUE);
                        if (areEqual3) {
                            if (pluginState.activity != null) {
                                Number number2 = (Number) methodCall.argument("stopRevision");
                                // A missing or stale revision means a stop was recorded after this
                                // request was built. For example, with 3 stored and 2 sent, the
                                // reply is CANCELLED and nothing changes.
                                if (number2 == null || number2.longValue() != probe.prefs.getLong("relayStopRevision", 0L)) {
                                    result.error("CANCELLED", "Relay activation superseded by a stop", null);
                                    return;
                                } else if (!probe.prefs.getBoolean("eligible", false) || !probe.hasBlePermissions()) {
                                    throw new IllegalStateException("Relay unavailable");
                                } else {
                                    // Writes the background flag before relay mode is set.
                                    probe.setEnabled(true);
                                }
                            } else {
                                throw new IllegalStateException("Visible activity required");
                            }
                        }
                        // The relay flag is saved before the service request, so the catch below
                        // can reset it to false when that request throws.
                        probe.setRelayEnabled(areEqual3);
                        try {
                            if (probe.isEligibleAndEnabled()) {
                                Context context19 = pluginState.context;
                                if (context19 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("context");
                                    throw null;
                                }
                                Context context20 = pluginState.context;
                                if (context20 != null) {
                                    androidx.core.content.ContextCompat.startForegroundService(context19, new Intent(context20, (Class<?>) DiscoveryService.class));
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("context");
                                    throw null;
                                }
                            }
                        } catch (Exception e3) {
                            // Roll the relay flag back when the service cannot be started.
                            probe.setRelayEnabled(false);
                            // The rethrown exception reaches the outer handler and becomes
                            // PERMISSION or UNAVAILABLE, with relay mode already rolled back.
                            throw e3;
                        }
                        // Dart is told through relayChanged only after the flag and the service
                        // request have both succeeded, and only when the shared channel exists.
                        MethodChannel methodChannel = EngineManager.channel;
                        if (methodChannel != null) {
                            methodChannel.invokeMethod("relayChanged", null);
                        }
                        result.success(probe.getStatus());
                        return;
                    }
                    result.notImplemented();
                    return;
                case 49730414:
                    // Passes the owner, defaulting to the empty string, and the keep value, which
                    // may be null, to cancelForOwner. The reply is always null.
                    if (str.equals("journeyReconcile")) {
                        // Static read only; the value is not used.
                        Object lock = ArrivalAlarmStore.lock;
                        Context context21 = pluginState.context;
                        if (context21 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        ArrivalAlarmStore arrivalAlarmStore4 = new ArrivalAlarmStore(context21);
                        String str14 = (String) methodCall.argument("owner");
                        if (str14 == null) {
                            str14 = "";
                        }
                        arrivalAlarmStore4.cancelForOwner(str14, (String) methodCall.argument("keep"));
                        result.success(null);
                        return;
                    }
                    result.notImplemented();
                    return;
                case 108386723:
                    if (str.equals("ready")) {
                        // Static read only; the value is not used.
                        OwnerLock engineState = EngineManager.engineState;
                        // UI visibility is set to true only when "success" is exactly TRUE. Any
                        // other value sets it to false.
                        EngineManager.setUiVisible(Intrinsics.areEqual(methodCall.argument("success"), Boolean.TRUE));
                        result.success(null);
                        return;
                    }
                    result.notImplemented();
                    return;
                case 109757585:
                    if (str.equals("state")) {
                        result.success(probe.getStatus());
                        return;
                    }
                    result.notImplemented();
                    return;
                case 130662452:
                    // The "window" argument must equal the id given out by lockWindowIdentity, so
                    // callers get that id first. A stale, finishing or mismatched activity replies
                    // false. A matching one with no "enabled" value throws, which replies
                    // UNAVAILABLE.
                    if (str.equals("protectTaskPreview")) {
                        Activity activity3 = pluginState.activity;
                        MainActivity mainActivity2 = activity3 instanceof MainActivity ? (MainActivity) activity3 : null;
                        boolean applied = false;
                        if (mainActivity2 != null) {
                            if (mainActivity2.isFinishing() || mainActivity2.isDestroyed() || !Intrinsics.areEqual(mainActivity2.sessionId, methodCall.argument("window"))) {
                                mainActivity2 = null;
                            }
                            if (mainActivity2 != null) {
                                Boolean bool3 = (Boolean) methodCall.argument("enabled");
                                if (bool3 == null) {
                                    throw new IllegalStateException("Missing window mode");
                                }
                                applied = mainActivity2.applyScreenSecurity(bool3);
                            }
                        }
                        result.success(Boolean.valueOf(applied));
                        return;
                    }
                    result.notImplemented();
                    return;
                case 605219416:
                    if (str.equals("wifiSettings")) {
                        Activity activity4 = pluginState.activity;
                        if (activity4 != null) {
                            // From API 29 the Wi-Fi settings panel action is used, and older
                            // versions open the full Wi-Fi settings screen.
                            Intent intent = new Intent(Build.VERSION.SDK_INT >= 29 ? "android.settings.panel.action.WIFI" : "android.settings.WIFI_SETTINGS");
                            activity4.startActivity(intent);
                            result.success(null);
                            return;
                        }
                        throw new IllegalStateException("Activity required");
                    }
                    result.notImplemented();
                    return;
                case 1126777720:
                    if (str.equals("forgetNotification")) {
                        String str15 = (String) methodCall.argument("id");
                        if (str15 == null) {
                            str15 = "";
                        }
                        probe.clearNotificationTime(str15);
                        result.success(null);
                        return;
                    }
                    result.notImplemented();
                    return;
                case 1942680840:
                    if (str.equals("blocksLocalScreenshots")) {
                        // Replies true below API 33 and false from API 33 on.
                        result.success(Boolean.valueOf(Build.VERSION.SDK_INT < 33));
                        return;
                    }
                    result.notImplemented();
                    return;
                case 2139779408:
                    if (str.equals("batterySettings")) {
                        Activity activity5 = pluginState.activity;
                        if (activity5 != null) {
                            // Without an activity this throws, and the caller receives the generic
                            // UNAVAILABLE error.
                            activity5.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                            result.success(null);
                            return;
                        }
                        throw new IllegalStateException("Visible activity required");
                    }
                    result.notImplemented();
                    return;
                default:
                    result.notImplemented();
                    return;
            }
        } catch (SecurityException unused) {
            // Any SecurityException raised while a radio or service call runs is reported under
            // this single PERMISSION code.
            result.error("PERMISSION", "Radio permission required", null);
        } catch (Exception unused2) {
            result.error("UNAVAILABLE", "Device controls unavailable", null);
        }
    }

    /**
     * Routes each call by mode. Modes 0 and 1 delegate. The default branch checks for
     * installed-package methods first and then walks a chain of equality checks on the method
     * name.
     */
    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(methodCall, "call");
                Intrinsics.checkNotNullParameter(result, "result");
                RadioPlugin pluginState0 = this.owner;
                // DispatchTask receives the owner, the call and the Result, and replies off this
                // thread. This branch never replies directly.
                DeviceState.runAsync(new DispatchTask(pluginState0, methodCall, result, 0));
                return;
            }
            case 1:
                handleCall(methodCall, result);
                return;
            default:
                Intrinsics.checkNotNullParameter(methodCall, "call");
                Intrinsics.checkNotNullParameter(result, "result");
                RadioPlugin pluginState = this.owner;
                // The package methods are handled only while a PackageProbe exists. Without one,
                // their names fall through the chain below and end at notImplemented.
                PackageProbe packageProbe = pluginState.probe;
                if (packageProbe != null) {
                    InstalledAppProvider installedAppProvider = packageProbe.taskQueue;
                    if (kotlin.collections.ArraysKt.toSet(new String[]{"appPackageOpen", "appPackageRead", "appPackageClose"}).contains(methodCall.method)) {
                        try {
                            String str = methodCall.method;
                            // The argument keys must match exactly: appPackageRead needs token,
                            // offset and length, and open and close need the set built from token
                            // alone. Any extra or missing key throws, and the catch replies
                            // UNAVAILABLE.
                            Set of = Intrinsics.areEqual(str, "appPackageRead") ? kotlin.collections.ArraysKt.toSet(new String[]{"token", "offset", "length"}) : kotlin.collections.SetsKt.setOf("token");
                            Object obj = methodCall.arguments;
                            Map map = obj instanceof Map ? (Map) obj : null;
                            if (map != null) {
                                if (Intrinsics.areEqual(map.keySet(), of)) {
                                    Object obj2 = map.get("token");
                                    String str2 = obj2 instanceof String ? (String) obj2 : null;
                                    if (str2 != null) {
                                        String str3 = methodCall.method;
                                        if (str3 != null) {
                                            int hashCode = str3.hashCode();
                                            if (hashCode != -824501741) {
                                                if (hashCode != -441877809) {
                                                    if (hashCode == -441799141 && str3.equals("appPackageRead")) {
                                                        Object obj3 = map.get("offset");
                                                        long j;
                                                        // Dart integers arrive as Integer or Long depending
                                                        // on their size, so both types are accepted and
                                                        // widened to long. Any other type is rejected.
                                                        if (obj3 instanceof Long) {
                                                            j = ((Number) obj3).longValue();
                                                        } else {
                                                            if (!(obj3 instanceof Integer)) {
                                                                throw new IllegalArgumentException();
                                                            }
                                                            j = ((Number) obj3).intValue();
                                                        }
                                                        Object obj4 = map.get("length");
                                                        long j2;
                                                        if (obj4 instanceof Long) {
                                                            j2 = ((Number) obj4).longValue();
                                                        } else {
                                                            if (!(obj4 instanceof Integer)) {
                                                                throw new IllegalArgumentException();
                                                            }
                                                            j2 = ((Number) obj4).intValue();
                                                        }
                                                        // The length must be from 1 to 16384 inclusive. For
                                                        // example, 16384 passes, while 0 and 16385 throw.
                                                        // Because of this bound, the later cast to int
                                                        // cannot overflow.
                                                        boolean z = 1L <= j2 && j2 < 16385L;
                                                        if (z) {
                                                            // NsdCallback in mode 1 receives the Result and
                                                            // replies when the range read completes.
                                                            packageProbe.taskQueue.readRange(str2, j, (int) j2, new NsdCallback(1, packageProbe, result));
                                                            return;
                                                        }
                                                        throw new IllegalArgumentException("Failed requirement.".toString());
                                                    }
                                                } else if (str3.equals("appPackageOpen")) {
                                                    // Opening goes through install on the task queue,
                                                    // and an NsdCallback in mode 0 gets the Result.
                                                    installedAppProvider.install(str2, new NsdCallback(0, packageProbe, result));
                                                    return;
                                                }
                                            } else if (str3.equals("appPackageClose")) {
                                                // Closing goes through read on the same provider,
                                                // with an ActionDispatcher in mode 1 holding the
                                                // Result.
                                                installedAppProvider.read(str2, new ActionDispatcher(1, packageProbe, result));
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    throw new IllegalArgumentException();
                                }
                                throw new IllegalArgumentException("Failed requirement.".toString());
                            }
                            throw new IllegalArgumentException();
                        } catch (Exception unused) {
                            result.error("UNAVAILABLE", "Installed application unavailable", null);
                            return;
                        }
                    }
                }
                String str4 = methodCall.method;
                boolean areEqual4 = Intrinsics.areEqual(str4, "presentContactCard");
                if (areEqual4) {
                    Activity activity = pluginState.activity;
                    // A second contact request while one is pending, or a request with no
                    // activity, replies false at once without touching the slot.
                    if (activity != null && pluginState.pendingResult == null) {
                        Context context = pluginState.context;
                        if (context == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        // The card is offered only when DeviceState.isSecured reports false.
                        // Otherwise the reply is false.
                        if (!DeviceState.isSecured(context)) {
                            // The slot is claimed before the arguments are validated, so an
                            // overlapping request is refused. Every failure below clears it again
                            // at the shared exit.
                            pluginState.pendingResult = result;
                            Object obj6 = methodCall.arguments;
                            // The activity must be alive and focused. If it is not, the slot is
                            // cleared and the reply is false.
                            if (!activity.isFinishing() && !activity.isDestroyed() && activity.hasWindowFocus()) {
                                Map map2 = obj6 instanceof Map ? (Map) obj6 : null;
                                if (map2 != null) {
                                    // Each field is read through DeviceState with its own numeric
                                    // first argument. A null from any of them rejects the whole
                                    // card, and the request ends at the shared false exit.
                                    String stringArg = DeviceState.stringArg(192, "displayName", map2);
                                    if (stringArg != null) {
                                        String stringArg2 = DeviceState.stringArg(192, "givenName", map2);
                                        if (stringArg2 != null) {
                                            String stringArg3 = DeviceState.stringArg(192, "familyName", map2);
                                            if (stringArg3 != null) {
                                                String stringArg4 = DeviceState.stringArg(192, "fallbackName", map2);
                                                if (stringArg4 != null) {
                                                    String str6 = stringArg4;
                                                    ArrayList listArg = DeviceState.listArg(40, "phones", map2);
                                                    if (listArg != null) {
                                                        ArrayList listArg2 = DeviceState.listArg(254, "emails", map2);
                                                        if (listArg2 != null) {
                                                            String stringArg5 = DeviceState.stringArg(192, "organization", map2);
                                                            if (stringArg5 != null) {
                                                                String stringArg6 = DeviceState.stringArg(512, "note", map2);
                                                                if (stringArg6 != null) {
                                                                    String str7 = stringArg6;
                                                                    String str8 = stringArg;
                                                                    // For example, with a blank displayName
                                                                    // and given "Ana", family "Lee", the joined name is
                                                                    // "Ana Lee".
                                                                    if (kotlin.text.StringsKt.isBlank(stringArg)) {
                                                                        // Join the non-blank given and family names.
                                                                        Iterable nameParts = kotlin.collections.CollectionsKt.listOf(new String[]{stringArg2, stringArg3});
                                                                        ArrayList nonBlankParts = new ArrayList();
                                                                        for (Object part : nameParts) {
                                                                            if (!kotlin.text.StringsKt.isBlank((String) part)) {
                                                                                nonBlankParts.add(part);
                                                                            }
                                                                        }
                                                                        str8 = kotlin.collections.CollectionsKt.joinToString(nonBlankParts, " ", "", "", -1, "...", null);
                                                                    }
                                                                    // The name used is chosen in order: displayName,
                                                                    // then the joined parts, then fallbackName. If the
                                                                    // last choice is also blank, no intent is
                                                                    // sent and the reply is false.
                                                                    if (!kotlin.text.StringsKt.isBlank(str8)) {
                                                                        str6 = str8;
                                                                    }
                                                                    if (!kotlin.text.StringsKt.isBlank(str6)) {
                                                                        String str9 = "vnd.android.cursor.item/nickname";
                                                                        ArrayList arrayList = new ArrayList();
                                                                        ContentValues contentValues = new ContentValues();
                                                                        // This is the structured-name row: data1 holds the
                                                                        // chosen display name, and data2 and data3 hold the
                                                                        // given and family names only when they are not
                                                                        // blank.
                                                                        contentValues.put("mimetype", "vnd.android.cursor.item/name");
                                                                        contentValues.put("data1", str6);
                                                                        if (!kotlin.text.StringsKt.isBlank(stringArg2)) {
                                                                            contentValues.put("data2", stringArg2);
                                                                        }
                                                                        if (!kotlin.text.StringsKt.isBlank(stringArg3)) {
                                                                            contentValues.put("data3", stringArg3);
                                                                        }
                                                                        arrayList.add(contentValues);
                                                                        Iterator it = listArg.iterator();
                                                                        while (it.hasNext()) {
                                                                            // One phone row is added for each list entry, passed
                                                                            // through addRow with the phone MIME type.
                                                                            DeviceState.addRow(arrayList, "vnd.android.cursor.item/phone_v2", (String) it.next());
                                                                        }
                                                                        Iterator it2 = listArg2.iterator();
                                                                        while (it2.hasNext()) {
                                                                            DeviceState.addRow(arrayList, "vnd.android.cursor.item/email_v2", (String) it2.next());
                                                                        }
                                                                        // The raw displayName is kept as a nickname row only
                                                                        // when a given or family name is present as well.
                                                                        if (!kotlin.text.StringsKt.isBlank(stringArg2) || !kotlin.text.StringsKt.isBlank(stringArg3)) {
                                                                            DeviceState.addRow(arrayList, str9, stringArg);
                                                                        }
                                                                        DeviceState.addRow(arrayList, "vnd.android.cursor.item/organization", stringArg5);
                                                                        DeviceState.addRow(arrayList, "vnd.android.cursor.item/note", str7);
                                                                        // The activity is checked again after the rows are
                                                                        // built, because focus can change while this work
                                                                        // runs.
                                                                        if (!activity.isFinishing() && !activity.isDestroyed() && activity.hasWindowFocus()) {
                                                                            try {
                                                                                Intent intent2 = new Intent("android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
                                                                                intent2.putParcelableArrayListExtra("data", arrayList);
                                                                                // The Result stays in pendingResult with request
                                                                                // code 45824, so the reply comes from the
                                                                                // activity-result path and not from here.
                                                                                activity.startActivityForResult(intent2, 45824);
                                                                                return;
                                                                            } catch (RuntimeException unused2) {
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
                            }
                            // The shared failure exit, which a RuntimeException from
                            // startActivityForResult also reaches. It frees the slot so a later
                            // request can run, then replies false.
                            pluginState.pendingResult = null;
                            result.success(Boolean.FALSE);
                            return;
                        }
                    }
                    result.success(Boolean.FALSE);
                    return;
                } else if (Intrinsics.areEqual(str4, "systemHighContrast")) {
                    Context context2 = pluginState.context;
                    if (context2 != null) {
                        Boolean highContrast = null;
                        try {
                            // A setting value of 1 replies true and any other value replies false.
                            // If the read throws, the reply is null.
                            highContrast = Boolean.valueOf(Settings.Secure.getInt(context2.getContentResolver(), "high_text_contrast_enabled", 0) == 1);
                        } catch (Exception unused3) {
                        }
                        result.success(highContrast);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                    throw null;
                } else if (Intrinsics.areEqual(str4, "confirmDeferredPrekeyWrite")) {
                    Context context3 = pluginState.context;
                    if (context3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    // Without an executor the call fails at once. Otherwise PluginTask in mode 1 gets
                    // the context, owner, executor and Result, and replies from the executor.
                    Executor executor = pluginState.executor;
                    if (executor == null) {
                        result.error("UNAVAILABLE", "Secure storage unavailable", null);
                        return;
                    } else {
                        executor.execute(new ble.bridge.PluginTask(context3, pluginState, executor, result, 1));
                        return;
                    }
                } else if (Intrinsics.areEqual(str4, "attachmentDigest")) {
                    String str10 = (String) methodCall.argument("path");
                    Number number3 = (Number) methodCall.argument("size");
                    Long valueOf = number3 != null ? Long.valueOf(number3.longValue()) : null;
                    Executor executor2 = pluginState.executor;
                    // Needs a path, a numeric size widened to Long, and an executor. If any of
                    // them is missing, the reply is INVALID_ARGUMENT and no task is queued.
                    if (str10 == null || valueOf == null || executor2 == null) {
                        result.error("INVALID_ARGUMENT", "Digest unavailable", null);
                        return;
                    } else {
                        executor2.execute(new ble.bridge.PluginTask(pluginState, str10, valueOf, result, 2));
                        return;
                    }
                } else if (Intrinsics.areEqual(str4, "exportAttachment")) {
                    Activity activity2 = pluginState.activity;
                    String str11 = (String) methodCall.argument("path");
                    String str12 = (String) methodCall.argument("name");
                    // Only one export can be pending at a time. A second request, or one without
                    // an activity, path or name, is refused right away.
                    if (activity2 == null || str11 == null || str12 == null || pluginState.pendingFilePicker != null) {
                        result.error("UNAVAILABLE", "Export unavailable", null);
                        return;
                    }
                    try {
                        // The prepared file and the Result are stored together, so the
                        // document-creation result with request code 45823 can write the file and
                        // reply later.
                        File prepareFile = pluginState.requireAllowedFile(new File(str11));
                        pluginState.pendingFilePicker = new PendingReply(prepareFile, result);
                        Intent intent3 = new Intent("android.intent.action.CREATE_DOCUMENT");
                        intent3.addCategory("android.intent.category.OPENABLE");
                        intent3.setType("application/octet-stream");
                        // Backslashes are turned into slashes before the last path segment is
                        // taken as the suggested title. For example, "dir\\photo.jpg" becomes
                        // "photo.jpg".
                        String replace = str12.replace('\\', '/');
                        Intrinsics.checkNotNullExpressionValue(replace, "replace(...)");
                        intent3.putExtra("android.intent.extra.TITLE", new File(replace).getName());
                        activity2.startActivityForResult(intent3, 45823);
                        return;
                    } catch (Exception unused4) {
                        // Clearing the slot on failure stops a failed start from blocking every
                        // later export.
                        pluginState.pendingFilePicker = null;
                        result.error("IO_ERROR", "Export unavailable", null);
                        return;
                    }
                } else if (Intrinsics.areEqual(methodCall.method, "storageFreeBytes") || Intrinsics.areEqual(methodCall.method, "storageAllocateBytes")) {
                    boolean areEqual5 = Intrinsics.areEqual(methodCall.method, "storageAllocateBytes");
                    Number number4 = areEqual5 ? (Number) methodCall.argument("bytes") : null;
                    Long valueOf2 = number4 != null ? Long.valueOf(number4.longValue()) : null;
                    Executor executor3 = pluginState.executor;
                    // A free-space query ignores "bytes". An allocation needs "bytes" to be zero
                    // or more. For example, -1 or a missing value replies INVALID_ARGUMENT. The
                    // work runs in TaskRunnable mode 1.
                    if (executor3 != null && (!areEqual5 || (valueOf2 != null && valueOf2.longValue() >= 0))) {
                        executor3.execute(new TaskRunnable(pluginState, areEqual5, valueOf2, result, 1));
                        return;
                    } else {
                        result.error("INVALID_ARGUMENT", "Storage request unavailable", null);
                        return;
                    }
                } else if (!Intrinsics.areEqual(methodCall.method, "getBytesFromContentUri")) {
                    result.notImplemented();
                    return;
                } else {
                    String str13 = (String) methodCall.argument("uri");
                    if (str13 == null) {
                        result.error("INVALID_ARGUMENT", "URI required", null);
                        return;
                    }
                    try {
                        Context context4 = pluginState.context;
                        if (context4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        InputStream openInputStream = context4.getContentResolver().openInputStream(Uri.parse(str13));
                        if (openInputStream != null) {
                            try {
                                // available() only sizes the first buffer, with a minimum of 8192.
                                // The output stream grows as needed, and the whole content is held
                                // in memory for the reply.
                                int max = Math.max(8192, openInputStream.available());
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(max);
                                kotlin.io.ByteStreamsKt.copyTo(openInputStream, byteArrayOutputStream, 8192);
                                byte[] byteArray = byteArrayOutputStream.toByteArray();
                                Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
                                result.success(byteArray);
                            } catch (Throwable th) {
                                // Close the stream while keeping the original failure, then rethrow it.
                                kotlin.io.CloseableKt.closeFinally(openInputStream, th);
                                throw th;
                            }
                            // The stream is closed here on success. The catch above closes it on
                            // failure.
                            openInputStream.close();
                        } else {
                            // A null stream from the resolver gets its own FILE_NOT_FOUND code.
                            // Exceptions thrown while opening or reading reply IO_ERROR instead.
                            result.error("FILE_NOT_FOUND", "Attachment unavailable", null);
                        }
                    } catch (Exception unused5) {
                        result.error("IO_ERROR", "Attachment unavailable", null);
                    }
                }
                return;
        }
    }
}
