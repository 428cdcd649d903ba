/*
 * Dispatches Flutter method-channel calls to native Android work, with the mode integer fixed at
 * construction choosing which of three handlers runs. Every handler reads the context, activity,
 * executor, snapshot store and pending picker slot from the shared PluginHost each time it is
 * needed, so later changes to the host are seen by later calls. Device controls also read stored
 * flags through a DiscoveryManager built per call, and static state on EngineManager,
 * ArrivalAlarms and NotificationBridge. Many branches reply on the calling thread. Others pass the
 * Result to a queued task, callback or host method, and that receiver is left to answer it. Most
 * failures are reported as string error codes such as PERMISSION, UNAVAILABLE, INVALID_ARGUMENT,
 * FILE_NOT_FOUND and IO_ERROR.
 */
package app.discovery;

/**
 * Serves several channels with one class: types 0 hands each call to the NotificationBridge
 * executor, 1 handles device controls, and any other value handles app package, attachment,
 * storage and contrast calls.
 */
public final class NativeChannelHandler implements io.flutter.plugin.common.MethodChannel.MethodCallHandler {
    /**
     * Shared source of context, activity, executor, snapshot store and pending picker state.
     * Handlers read its fields at call time instead of keeping their own copies.
     */
    public final PluginHost host;
    /**
     * Read on every call by onMethodCall. 0 and 1 select their own branches, and any other value
     * falls to the default branch.
     */
    public final int types;

    /**
     * The mode is fixed for the life of the instance, so a channel that needs a different role
     * needs its own handler.
     */
    public NativeChannelHandler(PluginHost host, int i) {
        this.types = i;
        this.host = host;
    }

    /**
     * Builds a fresh DiscoveryManager for every call, so nothing is cached between calls. Inside
     * the try, a SecurityException is reported as PERMISSION and any other exception as
     * UNAVAILABLE, including the IllegalStateExceptions thrown below.
     */
    private final void onDeviceMethodCall(io.flutter.plugin.common.MethodCall methodCall, io.flutter.plugin.common.MethodChannel.Result result) {
        PluginHost host = this.host;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(methodCall, "call");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
        // Read once here. Only the reset and revoke-eligibility branches use it, each just before
        // stopping the service.
        app.discovery.DiscoveryRuntimeChange runtimeChange = host.discoveryRuntimeChange;
        android.content.Context context = host.context;
        // This check runs before the try, so a missing context is not turned into an error reply.
        if (context == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        // The manager wraps the host context. Its prefs field is read directly below for the
        // eligible and relayStopRevision keys.
        app.discovery.DiscoveryManager discoveryManager = new app.discovery.DiscoveryManager(context);
        android.content.SharedPreferences sharedPreferences = discoveryManager.prefs;
        try {
            // A call that carries no method name gets notImplemented rather than an error code.
            java.lang.String method = methodCall.method;
            if (method == null) {
                result.notImplemented();
                return;
            }
            // Distinct strings can share a hash code, so each case also compares the full name. A
            // mismatch is answered as not implemented.
            switch (method.hashCode()) {
                case -1884638054: {
                    if (!method.equals("backgroundAllowed")) {
                        result.notImplemented();
                        return;
                    }
                    // Only an explicit true enables background use. A missing or non-boolean
                    // argument counts as false and stops the service.
                    boolean enabled = kotlin.jvm.internal.Intrinsics.areEqual(methodCall.argument("enabled"), java.lang.Boolean.TRUE);
                    // The flag is written before any service action, so it is saved even when the
                    // checks below start nothing.
                    discoveryManager.setEnabled(enabled);
                    if (enabled) {
                        // The service is restarted only when the device is eligible and the
                        // runtime has been claimed. Otherwise the flag is saved and nothing
                        // starts.
                        if (sharedPreferences.getBoolean("eligible", false) && app.discovery.EngineManager.engineState.acquired) {
                            // The scan is started before the foreground service is requested. Its
                            // return value is not used in this branch.
                            discoveryManager.startBleScan();
                            android.content.Context serviceContext = host.context;
                            if (serviceContext == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                                throw null;
                            }
                            android.content.Context intentContext = host.context;
                            if (intentContext == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                                throw null;
                            }
                            // ContextCompat calls startForegroundService on API 26 and later, and
                            // startService on older versions.
                            androidx.core.content.ContextCompat.startForegroundService(serviceContext, new android.content.Intent(intentContext, fr.talremex.nonetchat.DiscoveryService.class));
                        }
                    } else {
                        android.content.Context serviceContext = host.context;
                        if (serviceContext == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        android.content.Context intentContext = host.context;
                        if (intentContext == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        // Disabling stops the service whether or not the device is eligible or the
                        // runtime has been claimed.
                        serviceContext.stopService(new android.content.Intent(intentContext, fr.talremex.nonetchat.DiscoveryService.class));
                    }
                    // Replies with the status read after the change, not the requested value.
                    result.success(discoveryManager.getStatus());
                    return;
                }
                case -1790160387: {
                    if (!method.equals("arrivalRemaining")) {
                        result.notImplemented();
                        return;
                    }
                    java.lang.Object lock = app.discovery.ArrivalAlarms.lock;
                    android.content.Context alarmContext = host.context;
                    if (alarmContext == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    // Each alarm call builds its own ArrivalAlarms on the host context, and no
                    // instance is kept between calls.
                    app.discovery.ArrivalAlarms arrivalAlarms = new app.discovery.ArrivalAlarms(alarmContext);
                    java.lang.String key = (java.lang.String) methodCall.argument("key");
                    if (key == null) {
                        key = "";
                    }
                    java.lang.Integer revision = (java.lang.Integer) methodCall.argument("revision");
                    // A missing revision is sent as -1 and a missing key as the empty string.
                    result.success(arrivalAlarms.remainingTime(revision != null ? revision.intValue() : -1, key));
                    return;
                }
                case -1753558608: {
                    if (!method.equals("arrivalSchedule")) {
                        result.notImplemented();
                        return;
                    }
                    java.lang.Object lock = app.discovery.ArrivalAlarms.lock;
                    android.content.Context alarmContext = host.context;
                    if (alarmContext == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    app.discovery.ArrivalAlarms arrivalAlarms = new app.discovery.ArrivalAlarms(alarmContext);
                    java.lang.String key = (java.lang.String) methodCall.argument("key");
                    if (key == null) {
                        key = "";
                    }
                    java.lang.Integer revisionValue = (java.lang.Integer) methodCall.argument("revision");
                    int revision = revisionValue != null ? revisionValue.intValue() : -1;
                    java.lang.Number remainingValue = (java.lang.Number) methodCall.argument("remainingMs");
                    // A missing remainingMs becomes -1. Any Number is accepted, so a Dart int of
                    // either width works.
                    long remainingMs = remainingValue != null ? remainingValue.longValue() : -1L;
                    // The title, body and both channel strings fall back to empty strings, so
                    // register never receives null for them.
                    java.lang.String title = (java.lang.String) methodCall.argument("title");
                    if (title == null) {
                        title = "";
                    }
                    java.lang.String body = (java.lang.String) methodCall.argument("body");
                    if (body == null) {
                        body = "";
                    }
                    java.lang.String channelName = (java.lang.String) methodCall.argument("channelName");
                    if (channelName == null) {
                        channelName = "";
                    }
                    java.lang.String channelDescription = (java.lang.String) methodCall.argument("channelDescription");
                    if (channelDescription == null) {
                        channelDescription = "";
                    }
                    java.util.Map presentation = (java.util.Map) methodCall.argument("presentation");
                    // The presentation map is converted to a JSONObject only when present.
                    // Otherwise null is passed.
                    result.success(arrivalAlarms.register(key, revision, remainingMs, title, body, channelName, channelDescription, presentation != null ? new org.json.JSONObject(presentation) : null));
                    return;
                }
                case -1688358773: {
                    if (!method.equals("googlePlayServices")) {
                        result.notImplemented();
                        return;
                    }
                    // getInstance returns the shared availability checker, so nothing is created
                    // per call beyond this reference.
                    com.google.android.gms.common.GoogleApiAvailabilityLight playServicesAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
                    android.content.Context playContext = host.context;
                    if (playContext == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    // A status of 0 is the library's SUCCESS code. Any other status, such as a
                    // missing or outdated install, replies false.
                    result.success(java.lang.Boolean.valueOf(playServicesAvailability.isGooglePlayServicesAvailable(playContext, com.google.android.gms.common.GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0));
                    return;
                }
                case -1034346202: {
                    if (!method.equals("resetLocalData")) {
                        result.notImplemented();
                        return;
                    }
                    // Eligibility is cleared and the service is stopped before the reset task is
                    // queued, so discovery cannot restart while local data is being removed.
                    discoveryManager.setEligible(false);
                    runtimeChange.get();
                    android.content.Context serviceContext = host.context;
                    if (serviceContext == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    android.content.Context intentContext = host.context;
                    if (intentContext == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    serviceContext.stopService(new android.content.Intent(intentContext, fr.talremex.nonetchat.DiscoveryService.class));
                    app.discovery.NoNetTaskRunner resetTask = new app.discovery.NoNetTaskRunner(host, discoveryManager, result, 1);
                    // This branch sends no reply itself. The result is handed to the task, which
                    // answers it.
                    app.discovery.ArrivalAlarms.executor.execute(new app.discovery.TaskRunnable(2, resetTask));
                    return;
                }
                case -966456505: {
                    if (!method.equals("claimNotification")) {
                        result.notImplemented();
                        return;
                    }
                    java.lang.String id = (java.lang.String) methodCall.argument("id");
                    if (id == null) {
                        id = "";
                    }
                    // For example, minutes 10 with id "a" calls tryRecordNotification(10, "a"),
                    // and a call carrying neither argument uses (5, "").
                    java.lang.Integer minutes = (java.lang.Integer) methodCall.argument("minutes");
                    // With no minutes argument the window defaults to 5. Replies whether the
                    // notification was recorded.
                    result.success(java.lang.Boolean.valueOf(discoveryManager.tryRecordNotification(minutes != null ? minutes.intValue() : 5, id)));
                    return;
                }
                case -930847859: {
                    if (!method.equals("eligibility")) {
                        result.notImplemented();
                        return;
                    }
                    // Uses the same rule as backgroundAllowed: only an explicit true grants
                    // eligibility.
                    boolean eligible = kotlin.jvm.internal.Intrinsics.areEqual(methodCall.argument("eligible"), java.lang.Boolean.TRUE);
                    discoveryManager.setEligible(eligible);
                    // Revoking eligibility also cancels pending snapshot work and stops the
                    // service. Granting it starts nothing here.
                    if (!eligible) {
                        // The snapshot store may not be attached. In that case cancelling pending
                        // work is skipped and the rest of the revoke still runs.
                        app.discovery.AppSnapshotStore appSnapshotStore = host.discoveryManager;
                        if (appSnapshotStore != null) {
                            appSnapshotStore.cancelPending();
                        }
                        runtimeChange.get();
                        android.content.Context serviceContext = host.context;
                        if (serviceContext == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        android.content.Context intentContext = host.context;
                        if (intentContext == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        serviceContext.stopService(new android.content.Intent(intentContext, fr.talremex.nonetchat.DiscoveryService.class));
                    }
                    // The reply is null whether eligibility was granted or revoked.
                    result.success(null);
                    return;
                }
                case -912957485: {
                    if (!method.equals("arrivalCancel")) {
                        result.notImplemented();
                        return;
                    }
                    java.lang.Object lock = app.discovery.ArrivalAlarms.lock;
                    android.content.Context alarmContext = host.context;
                    if (alarmContext == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    app.discovery.ArrivalAlarms arrivalAlarms = new app.discovery.ArrivalAlarms(alarmContext);
                    java.lang.String key = (java.lang.String) methodCall.argument("key");
                    // A missing key is passed to cancel as the empty string.
                    arrivalAlarms.cancel(key != null ? key : "");
                    result.success(null);
                    return;
                }
                case -804429082: {
                    if (!method.equals("configure")) {
                        result.notImplemented();
                        return;
                    }
                    java.lang.Object arguments = methodCall.arguments;
                    // Arguments that are not a map are replaced by a fixed value, so settings are
                    // always saved.
                    java.util.Map settings = arguments instanceof java.util.Map ? (java.util.Map) arguments : null;
                    discoveryManager.saveSettings(settings == null ? kotlin.collections.MapsKt.emptyMap() : settings);
                    // The scan is attempted whatever the eligibility. Its outcome is the reply,
                    // not whether the service started.
                    boolean startBleScan = discoveryManager.startBleScan();
                    // Unlike backgroundAllowed, this checks eligibility and the enabled flag
                    // together through isEligibleAndEnabled, and also requires the engine claim.
                    if (discoveryManager.isEligibleAndEnabled() && app.discovery.EngineManager.engineState.acquired) {
                        android.content.Context serviceContext = host.context;
                        if (serviceContext == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        android.content.Context intentContext = host.context;
                        if (intentContext == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        androidx.core.content.ContextCompat.startForegroundService(serviceContext, new android.content.Intent(intentContext, fr.talremex.nonetchat.DiscoveryService.class));
                    }
                    result.success(java.lang.Boolean.valueOf(startBleScan));
                    return;
                }
                case -353951458: {
                    if (!method.equals("attention")) {
                        result.notImplemented();
                        return;
                    }
                    android.content.Context attentionContext = host.context;
                    if (attentionContext == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    // activity may be null here. It is passed to vibrateIfEligible unchanged.
                    android.app.Activity activity = host.activity;
                    java.lang.String kind = (java.lang.String) methodCall.argument("kind");
                    if (kind == null) {
                        kind = "";
                    }
                    java.lang.String channelId = (java.lang.String) methodCall.argument("channelId");
                    if (channelId == null) {
                        channelId = "";
                    }
                    // The standard codec delivers a Dart Int64List as long[]. A missing pattern
                    // becomes an empty array, so the helper never receives null.
                    long[] pattern = (long[]) methodCall.argument("pattern");
                    result.success(java.lang.Boolean.valueOf(app.discovery.NotificationHelper.vibrateIfEligible(attentionContext, activity, kind, channelId, pattern != null ? pattern : new long[0])));
                    return;
                }
                case -255442837:
                    if (!method.equals("enableBluetooth")) {
                        result.notImplemented();
                        return;
                    } else {
                        // The result is handed to host.enableBluetooth, which is left to reply.
                        // This branch sends nothing itself.
                        host.enableBluetooth(result);
                        return;
                    }
                case -3866668: {
                    if (!method.equals("relayMode")) {
                        result.notImplemented();
                        return;
                    }
                    // Only an explicit true enables relay. Any other value runs the disable path
                    // below.
                    boolean enabled = kotlin.jvm.internal.Intrinsics.areEqual(methodCall.argument("enabled"), java.lang.Boolean.TRUE);
                    if (enabled) {
                        // Only enabling needs a visible activity. Disabling works from the
                        // background.
                        if (host.activity == null) {
                            throw new java.lang.IllegalStateException("Visible activity required");
                        }
                        java.lang.Number stopRevision = (java.lang.Number) methodCall.argument("stopRevision");
                        // An enable request must carry the stop revision currently stored, which
                        // counts as 0 when none is stored. A request issued before a later stop,
                        // or one with no revision, is rejected as CANCELLED.
                        if (stopRevision == null || stopRevision.longValue() != sharedPreferences.getLong("relayStopRevision", 0L)) {
                            // For example, with 4 stored, a request carrying 4 continues, while
                            // one carrying 3 receives this error.
                            result.error("CANCELLED", "Relay activation superseded by a stop", null);
                            return;
                        } else if (!sharedPreferences.getBoolean("eligible", false) || !discoveryManager.hasBlePermissions()) {
                            throw new java.lang.IllegalStateException("Relay unavailable");
                        } else {
                            // Turning relay on also turns discovery on, so the service check below
                            // can pass.
                            discoveryManager.setEnabled(true);
                        }
                    }
                    // The relay flag is written for both values. A disable only clears it, and
                    // this branch does not stop the service.
                    discoveryManager.setRelayEnabled(enabled);
                    try {
                        // After a disable, the service is still started when discovery is eligible
                        // and enabled, so discovery keeps running without relay.
                        if (discoveryManager.isEligibleAndEnabled()) {
                            android.content.Context serviceContext = host.context;
                            if (serviceContext == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                                throw null;
                            }
                            android.content.Context intentContext = host.context;
                            if (intentContext == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                                throw null;
                            }
                            androidx.core.content.ContextCompat.startForegroundService(serviceContext, new android.content.Intent(intentContext, fr.talremex.nonetchat.DiscoveryService.class));
                        }
                    } catch (java.lang.Exception e) {
                        // If the service fails to start, the relay flag is rolled back before
                        // rethrowing, so the stored flag never claims a relay that is not running.
                        discoveryManager.setRelayEnabled(false);
                        // The rethrown exception reaches the outer catches and becomes PERMISSION
                        // or UNAVAILABLE.
                        throw e;
                    }
                    io.flutter.plugin.common.MethodChannel channel = app.discovery.EngineManager.channel;
                    if (channel != null) {
                        // Listeners are told only when a channel is attached. The reply is sent
                        // either way.
                        channel.invokeMethod("relayChanged", null);
                    }
                    // The status is read after both flags have been written and any service start
                    // has been requested.
                    result.success(discoveryManager.getStatus());
                    return;
                }
                case 49730414: {
                    if (!method.equals("journeyReconcile")) {
                        result.notImplemented();
                        return;
                    }
                    java.lang.Object lock = app.discovery.ArrivalAlarms.lock;
                    android.content.Context alarmContext = host.context;
                    if (alarmContext == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    app.discovery.ArrivalAlarms arrivalAlarms = new app.discovery.ArrivalAlarms(alarmContext);
                    java.lang.String owner = (java.lang.String) methodCall.argument("owner");
                    if (owner == null) {
                        owner = "";
                    }
                    // keep may be null. Only owner is defaulted to the empty string.
                    arrivalAlarms.cancelJourneysOwnedBy(owner, (java.lang.String) methodCall.argument("keep"));
                    result.success(null);
                    return;
                }
                case 108386723:
                    if (!method.equals("ready")) {
                        result.notImplemented();
                        return;
                    } else {
                        app.discovery.OwnerLock state = app.discovery.EngineManager.engineState;
                        // Only an explicit true counts as success.
                        app.discovery.EngineManager.setUiVisible(kotlin.jvm.internal.Intrinsics.areEqual(methodCall.argument("success"), java.lang.Boolean.TRUE));
                        result.success(null);
                        return;
                    }
                case 109757585:
                    if (!method.equals("state")) {
                        result.notImplemented();
                        return;
                    }
                    // Reads the current status and changes nothing.
                    result.success(discoveryManager.getStatus());
                    return;
                case 605219416: {
                    if (!method.equals("wifiSettings")) {
                        result.notImplemented();
                        return;
                    }
                    android.app.Activity activity = host.activity;
                    if (activity == null) {
                        // Thrown inside the try, so a missing activity is reported as UNAVAILABLE.
                        throw new java.lang.IllegalStateException("Activity required");
                    }
                    // From API 29 the Wi-Fi panel is shown instead of the full settings screen.
                    activity.startActivity(new android.content.Intent(android.os.Build.VERSION.SDK_INT >= 29 ? "android.settings.panel.action.WIFI" : "android.settings.WIFI_SETTINGS"));
                    result.success(null);
                    return;
                }
                case 1126777720: {
                    if (!method.equals("forgetNotification")) {
                        result.notImplemented();
                        return;
                    }
                    java.lang.String id = (java.lang.String) methodCall.argument("id");
                    // A missing id clears the entry stored under the empty string.
                    discoveryManager.clearNotificationTime(id != null ? id : "");
                    result.success(null);
                    return;
                }
                case 2139779408: {
                    if (!method.equals("batterySettings")) {
                        result.notImplemented();
                        return;
                    }
                    android.app.Activity activity = host.activity;
                    if (activity == null) {
                        throw new java.lang.IllegalStateException("Visible activity required");
                    }
                    // The reply is sent once the settings screen is requested, not when the user
                    // returns from it.
                    activity.startActivity(new android.content.Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                    result.success(null);
                    return;
                }
                default:
                    result.notImplemented();
                    return;
            }
        } catch (java.lang.SecurityException e) {
            // This clause must stay above the Exception clause. Java rejects a catch for a
            // subclass placed after a catch for its superclass.
            result.error("PERMISSION", "Radio permission required", null);
        } catch (java.lang.Exception e) {
            // This also covers the IllegalStateExceptions above and ClassCastExceptions from
            // argument casts. All of them get the same code.
            result.error("UNAVAILABLE", "Device controls unavailable", null);
        }
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public final void onMethodCall(io.flutter.plugin.common.MethodCall methodCall, io.flutter.plugin.common.MethodChannel.Result result) {
        // Calls for type 0 are queued rather than run here, and that task replies to the result.
        switch (this.types) {
            case 0: {
                PluginHost host = this.host;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(methodCall, "call");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
                // The null checks run before queuing, so a null call or result fails on the
                // calling thread and not inside the task.
                app.discovery.NoNetTaskRunner callTask = new app.discovery.NoNetTaskRunner(host, methodCall, result, 0);
                app.discovery.NotificationBridge.executor.execute(new app.discovery.TaskRunnable(3, callTask));
                return;
            }
            case 1:
                // Device controls run on the calling thread. Only their reset path queues work.
                onDeviceMethodCall(methodCall, result);
                return;
            default: {
                PluginHost host = this.host;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(methodCall, "call");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
                // Computed before the package block, and tested after it when the method is not a
                // package call or no store is attached.
                boolean isHighContrast = kotlin.jvm.internal.Intrinsics.areEqual(methodCall.method, "systemHighContrast");
                // Package calls are served only while a snapshot store is attached. Without one
                // they fall through to the checks below and end as not implemented.
                app.discovery.AppSnapshotStore appSnapshotStore = host.discoveryManager;
                if (appSnapshotStore != null) {
                    app.discovery.SessionStore sessionStore = appSnapshotStore.store;
                    java.lang.String packageMethod = methodCall.method;
                    // Only the three package names enter this block. A null method name fails the
                    // membership test and falls through.
                    if (kotlin.collections.ArraysKt.toSet(new java.lang.String[]{"appPackageOpen", "appPackageRead", "appPackageClose"}).contains(packageMethod)) {
                        try {
                            // Keys must match this set exactly. An extra or missing key fails the
                            // request.
                            java.util.Set expectedKeys = kotlin.jvm.internal.Intrinsics.areEqual(methodCall.method, "appPackageRead") ? kotlin.collections.ArraysKt.toSet(new java.lang.String[]{"token", "offset", "length"}) : app.nearby.parcel.CollectionUtil.setOf("token");
                            java.lang.Object arguments = methodCall.arguments;
                            java.util.Map map = arguments instanceof java.util.Map ? (java.util.Map) arguments : null;
                            if (map == null) {
                                // Arguments that are not a map, or a null, are rejected here and
                                // answered as UNAVAILABLE by the catch below.
                                throw new java.lang.IllegalArgumentException();
                            }
                            if (!kotlin.jvm.internal.Intrinsics.areEqual(map.keySet(), expectedKeys)) {
                                throw new java.lang.IllegalArgumentException("Failed requirement.");
                            }
                            java.lang.Object tokenValue = map.get("token");
                            // A token that is not a String counts as missing.
                            java.lang.String token = tokenValue instanceof java.lang.String ? (java.lang.String) tokenValue : null;
                            if (token == null) {
                                throw new java.lang.IllegalArgumentException();
                            }
                            java.lang.String callMethod = methodCall.method;
                            if (callMethod != null) {
                                // The hash checks mirror the outer dispatch. Each match is
                                // confirmed with equals before the method is acted on.
                                int hashCode = callMethod.hashCode();
                                if (hashCode != -824501741) {
                                    if (hashCode != -441877809) {
                                        if (hashCode == -441799141 && callMethod.equals("appPackageRead")) {
                                            java.lang.Object offsetValue = map.get("offset");
                                            long offset;
                                            // The standard codec sends small Dart ints as Integer
                                            // and larger ones as Long, so both are accepted.
                                            if (offsetValue instanceof java.lang.Long) {
                                                offset = ((java.lang.Number) offsetValue).longValue();
                                            } else if (offsetValue instanceof java.lang.Integer) {
                                                // An Integer offset is widened to long with its
                                                // value unchanged.
                                                offset = ((java.lang.Integer) offsetValue).intValue();
                                            } else {
                                                throw new java.lang.IllegalArgumentException();
                                            }
                                            java.lang.Object lengthValue = map.get("length");
                                            long length;
                                            if (lengthValue instanceof java.lang.Long) {
                                                length = ((java.lang.Number) lengthValue).longValue();
                                            } else if (lengthValue instanceof java.lang.Integer) {
                                                length = ((java.lang.Integer) lengthValue).intValue();
                                            } else {
                                                throw new java.lang.IllegalArgumentException();
                                            }
                                            // Length must be 1 to 16384 inclusive. For example,
                                            // 16384 is read, while 0 and 16385 are rejected and
                                            // reported as UNAVAILABLE.
                                            if (1 <= length && length < 16385) {
                                                // The cast to int keeps the value exactly, because
                                                // length is at most 16384 here.
                                                appSnapshotStore.store.readChunk(token, offset, (int) length, new app.discovery.PackageInfoCallback(1, appSnapshotStore, result));
                                                return;
                                            }
                                            throw new java.lang.IllegalArgumentException("Failed requirement.");
                                        }
                                    } else if (callMethod.equals("appPackageOpen")) {
                                        // The result goes to the callback, which is left to answer
                                        // it. No reply is sent on this thread.
                                        sessionStore.startSession(token, new app.discovery.PackageInfoCallback(0, appSnapshotStore, result));
                                        return;
                                    }
                                } else if (callMethod.equals("appPackageClose")) {
                                    // Close goes through the session store with a ResultDispatcher
                                    // that holds the result. The reply is left to that dispatcher.
                                    sessionStore.requestCallback(token, new app.discovery.ResultDispatcher(0, appSnapshotStore, result));
                                    return;
                                }
                            }
                            return;
                        } catch (java.lang.Exception e) {
                            // Every failure in the package block, from bad arguments to errors
                            // thrown by the store calls, is answered with the same code.
                            result.error("UNAVAILABLE", "Installed application unavailable", null);
                            return;
                        }
                    }
                }
                if (isHighContrast) {
                    // This check sits outside the try, so a missing context is not turned into a
                    // null reply.
                    android.content.Context context = host.context;
                    if (context == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    // Stays null when the setting cannot be read.
                    java.lang.Boolean highContrast = null;
                    try {
                        // Only the value 1 means enabled. An absent setting counts as 0, which is
                        // false.
                        highContrast = android.provider.Settings.Secure.getInt(context.getContentResolver(), "high_text_contrast_enabled", 0) == 1;
                    } catch (java.lang.Exception e) {
                    }
                    result.success(highContrast);
                    return;
                } else if (kotlin.jvm.internal.Intrinsics.areEqual(methodCall.method, "attachmentDigest")) {
                    java.lang.String path = (java.lang.String) methodCall.argument("path");
                    java.lang.Number sizeValue = (java.lang.Number) methodCall.argument("size");
                    // Any Number is accepted for size and widened to long.
                    java.lang.Long size = sizeValue != null ? java.lang.Long.valueOf(sizeValue.longValue()) : null;
                    java.util.concurrent.Executor executor = host.executor;
                    // Without an executor the digest cannot run, so the call is rejected like a
                    // bad argument.
                    if (path == null || size == null || executor == null) {
                        result.error("INVALID_ARGUMENT", "Digest unavailable", null);
                        return;
                    } else {
                        // The digest runs on the host executor with the result passed along, so
                        // the reply comes from that task.
                        executor.execute(new app.ble.dispatch.DispatchTask(host, path, size, result, 1));
                        return;
                    }
                } else if (kotlin.jvm.internal.Intrinsics.areEqual(methodCall.method, "exportAttachment")) {
                    android.app.Activity activity = host.activity;
                    java.lang.String path = (java.lang.String) methodCall.argument("path");
                    java.lang.String name = (java.lang.String) methodCall.argument("name");
                    // Only one export may wait for the picker at a time. A second request is
                    // refused while one is pending.
                    if (activity == null || path == null || name == null || host.pendingFilePicker != null) {
                        result.error("UNAVAILABLE", "Export unavailable", null);
                        return;
                    }
                    try {
                        // The path must pass the host's allowed-file check before anything is
                        // stored.
                        java.io.File requireAllowedFile = host.requireAllowedFile(new java.io.File(path));
                        // The pending reply is stored before the picker launches, so the activity
                        // result can find it. The catch clears it so a failure does not block
                        // later exports.
                        host.pendingFilePicker = new app.discovery.PendingReply(requireAllowedFile, result);
                        android.content.Intent intent = new android.content.Intent("android.intent.action.CREATE_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        // A generic binary type lets the user pick any destination. The title only
                        // suggests a file name.
                        intent.setType("application/octet-stream");
                        // Backslashes are turned into slashes so getName keeps only the last
                        // segment. For example, "a\b\c.bin" gives "c.bin".
                        java.lang.String normalizedName = name.replace('\\', '/');
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(normalizedName, "replace(...)");
                        intent.putExtra("android.intent.extra.TITLE", new java.io.File(normalizedName).getName());
                        // Android returns this request code with the picker's result, which tells
                        // that result apart from other activity results.
                        activity.startActivityForResult(intent, 45823);
                        return;
                    } catch (java.lang.Exception e) {
                        host.pendingFilePicker = null;
                        result.error("IO_ERROR", "Export unavailable", null);
                        return;
                    }
                } else if (!kotlin.jvm.internal.Intrinsics.areEqual(methodCall.method, "storageFreeBytes") && !kotlin.jvm.internal.Intrinsics.areEqual(methodCall.method, "storageAllocateBytes")) {
                    if (!kotlin.jvm.internal.Intrinsics.areEqual(methodCall.method, "getBytesFromContentUri")) {
                        result.notImplemented();
                        return;
                    }
                    java.lang.String uri = (java.lang.String) methodCall.argument("uri");
                    if (uri == null) {
                        // A missing URI is rejected before any resolver access.
                        result.error("INVALID_ARGUMENT", "URI required", null);
                        return;
                    }
                    try {
                        android.content.Context streamContext = host.context;
                        if (streamContext == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        // A URI that cannot be parsed or opened throws, and the outer catch
                        // replies IO_ERROR. A null stream gets its own FILE_NOT_FOUND reply.
                        java.io.InputStream openInputStream = streamContext.getContentResolver().openInputStream(android.net.Uri.parse(uri));
                        if (openInputStream == null) {
                            result.error("FILE_NOT_FOUND", "Attachment unavailable", null);
                            return;
                        }
                        try {
                            // The whole content is read into memory. The buffer starts at 8192
                            // bytes or the available estimate, whichever is larger.
                            java.io.ByteArrayOutputStream byteArrayOutputStream = new java.io.ByteArrayOutputStream(java.lang.Math.max(8192, openInputStream.available()));
                            // Copies in 8192-byte chunks until the end of the stream. No size
                            // limit is applied here.
                            kotlin.io.ByteStreamsKt.copyTo(openInputStream, byteArrayOutputStream, 8192);
                            byte[] byteArray = byteArrayOutputStream.toByteArray();
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
                            result.success(byteArray);
                        } catch (java.lang.Throwable error) {
                            // On failure the stream and the error go to the helper before the
                            // error is rethrown, and the outer catch replies IO_ERROR.
                            kotlin.io.CloseableKt.closeFinally(openInputStream, error);
                            throw error;
                        }
                        // On the success path the stream is closed after the reply has been sent.
                        openInputStream.close();
                        return;
                    } catch (java.lang.Exception e) {
                        result.error("IO_ERROR", "Attachment unavailable", null);
                        return;
                    }
                } else {
                    // storageFreeBytes and storageAllocateBytes share this path. The boolean tells
                    // MetricsTask which of the two was requested.
                    boolean allocate = kotlin.jvm.internal.Intrinsics.areEqual(methodCall.method, "storageAllocateBytes");
                    java.lang.Number requestedBytes;
                    // bytes is read only for allocation. A free-space query always passes null.
                    java.lang.Long bytes = (!allocate || (requestedBytes = (java.lang.Number) methodCall.argument("bytes")) == null) ? null : java.lang.Long.valueOf(requestedBytes.longValue());
                    // Without an executor, neither storage request can run, and both are rejected
                    // below.
                    java.util.concurrent.Executor executor = host.executor;
                    // An allocation needs a non-negative byte count. For example, -1 is rejected
                    // while 0 is accepted.
                    if (executor == null || (allocate && (bytes == null || bytes.longValue() < 0))) {
                        result.error("INVALID_ARGUMENT", "Storage request unavailable", null);
                        return;
                    } else {
                        // The result is passed to MetricsTask, which runs on the host executor and
                        // is left to answer it.
                        executor.execute(new app.discovery.MetricsTask(host, allocate, bytes, result, 0));
                        return;
                    }
                }
            }
        }
    }
}
