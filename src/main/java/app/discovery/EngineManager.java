/*
 * Process-wide holder for one background FlutterEngine and the flags tracking whether its Dart
 * runtime should be awake and showing UI. start creates or reuses the engine, and
 * wakeRuntime and setUiVisible exchange wakeRuntime and showUi calls with Dart. stopIfIdle
 * later asks for sleepRuntime, and EngineLifecycleHandler resets the statics on destruction. Only
 * start checks the thread; the statics are read and written without locking.
 */
package app.discovery;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import fr.talremex.nonetchat.SystemDiscoveryReceiver;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;

public abstract class EngineManager {
    public static FlutterEngine engine;
    public static MethodChannel channel;
    public static TalkiePcmPlugin activeHost;
    /**
     * wakePending and sleepPending each block a second wakeRuntime or sleepRuntime call. They stay
     * set until setUiVisible or engine destruction resets them.
     */
    public static boolean wakePending;
    public static boolean sleepPending;
    public static boolean uiShown;
    public static boolean paused;
    public static boolean resumed;
    public static SystemDiscoveryReceiver receiver;
    public static Context appContext;
    public static final OwnerLock engineState = new OwnerLock();
    public static final OwnerLock holds = engineState;
    public static CompletableDeferred stateFlag = CompletableDeferredKt.CompletableDeferred((Job) null);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Registers the discovery receiver once, then reuses the running engine or starts a new one.
    public static FlutterEngine start(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Engine creation and the shared statics are touched only from the main looper; any other
        // thread fails here.
        if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            throw new IllegalStateException("Check failed.");
        }
        if (receiver == null) {
            Context applicationContext = context.getApplicationContext();
            SystemDiscoveryReceiver discoveryReceiver = new SystemDiscoveryReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            // Bluetooth adapter and Wi-Fi state changes go to SystemDiscoveryReceiver. It is
            // registered on the application context, so it is not bound to any one activity.
            ContextCompat.registerReceiver(applicationContext, discoveryReceiver, filter, 2);
            appContext = applicationContext;
            receiver = discoveryReceiver;
        }
        FlutterEngine existing = engine;
        if (existing != null) {
            // A running engine is only woken, and it asks for the UI when the engine state is
            // acquired.
            wakeRuntime(engineState.acquired);
            return existing;
        }
        FlutterLoader loader = FlutterInjector.instance().flutterLoader();
        Intrinsics.checkNotNullExpressionValue(loader, "flutterLoader(...)");
        loader.startInitialization(context.getApplicationContext());
        loader.ensureInitializationComplete(context.getApplicationContext(), null);
        FlutterEngine flutterEngine = new FlutterEngine(context.getApplicationContext());
        engine = flutterEngine;
        // The engine now outlives any activity (shouldDestroyEngineWithHost is false), so a
        // notification action can wake it in process (LaunchMode.RETAINED_UI).
        engineState.retained = true;
        // Each new engine starts with a fresh stateFlag, so values from a destroyed engine do not
        // carry over.
        stateFlag = CompletableDeferredKt.CompletableDeferred((Job) null);
        WifiAwarePlugin statePlugin = new WifiAwarePlugin();
        HotspotPlugin sessionPlugin = new HotspotPlugin();
        LocalMediaPlugin mediaPlugin = new LocalMediaPlugin();
        TalkiePcmPlugin bridge = new TalkiePcmPlugin();
        activeHost = bridge;
        FindingPlugin findingPlugin = new FindingPlugin();
        flutterEngine.getPlugins().add(statePlugin);
        flutterEngine.getPlugins().add(sessionPlugin);
        flutterEngine.getPlugins().add(mediaPlugin);
        flutterEngine.getPlugins().add(bridge);
        flutterEngine.getPlugins().add(findingPlugin);
        flutterEngine.getPlugins().add(new MonitorRecordingsPlugin());
        flutterEngine.getPlugins().add(new TranslationDownloadPlugin());
        // The radio plugin and the lifecycle listener get these same instances. All are
        // attached before the main entrypoint starts.
        flutterEngine.getPlugins().add(new RadioPlugin(new GattServerTask(statePlugin, sessionPlugin, mediaPlugin, bridge, findingPlugin, 0)));
        flutterEngine.addEngineLifecycleListener(new EngineLifecycleHandler(mediaPlugin, findingPlugin, bridge, flutterEngine));
        flutterEngine.getDartExecutor()
                .executeDartEntrypoint(new DartExecutor.DartEntrypoint(loader.findAppBundlePath(), "main"));
        return flutterEngine;
    }

    public static final void setUiVisible(boolean z) {
        wakePending = false;
        sleepPending = false;
        uiShown = z;
        // Example: with z true, the engine state acquired and isCompleted() false, the flag gets
        // TRUE and showUi is sent. pending is posted for any true z.
        boolean done = stateFlag.isCompleted();
        if (!done) {
            stateFlag.complete(Boolean.valueOf(z));
        }
        if (!done && z && engineState.acquired) {
            MethodChannel methodChannel = channel;
            if (methodChannel != null) {
                methodChannel.invokeMethod("showUi", null);
            }
        }
        if (z) {
            NotificationController.mainHandler.post(new ServiceTask(1));
        }
    }

    // Asks the runtime to sleep after 5 s if nothing holds it by then.
    public static void stopIfIdle() {
        ServiceTask serviceTask = new ServiceTask(0);
        // Calls are not deduplicated here, so several tasks can be queued. Each one re-checks the
        // hold and sleepPending when it runs.
        mainHandler.postDelayed(serviceTask, 5000L);
    }

    // Suspends until Dart reports ready (setUiVisible) or the engine is destroyed (false).
    public static Object awaitReady(Continuation continuation) {
        return stateFlag.await(continuation);
    }

    public static final void wakeRuntime(boolean z) {
        MethodChannel methodChannel = channel;
        if (methodChannel == null) {
            return;
        }
        // With a sleep requested or the UI not shown, Dart must be woken first. Only one wake is
        // sent until the flags are reset, and it carries z as showUi.
        if (sleepPending || !uiShown) {
            if (stateFlag.isCompleted()) {
                stateFlag = CompletableDeferredKt.CompletableDeferred((Job) null);
            }
            if (!wakePending) {
                wakePending = true;
                MethodChannel methodChannel2 = channel;
                if (methodChannel2 != null) {
                    methodChannel2.invokeMethod("wakeRuntime", MapsKt.mapOf(new Pair("showUi", Boolean.valueOf(z))));
                    return;
                }
                return;
            }
            return;
        }
        // An awake runtime with the UI already shown only needs showUi, and only when z is true.
        if (z) {
            methodChannel.invokeMethod("showUi", null);
        }
    }
}
