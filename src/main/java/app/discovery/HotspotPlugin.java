/*
 * Flutter plugin that opens the hotspot method channel and routes its calls to a CallDispatcher
 * bound to this plugin. On API 26 and above it also creates a WifiDiscoveryManager that shares the
 * same channel. The current Activity is kept while attached and cleared on either kind of detach,
 * so it is null between a configuration-change detach and the reattach. Detaching from the engine
 * unhooks the channel and stops the manager.
 */
package app.discovery;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import app.dispatch.CallDispatcher;
import app.sqlite.TaskRunner;
import kotlin.jvm.internal.Intrinsics;

public final class HotspotPlugin implements FlutterPlugin, ActivityAware {
    public Activity activity;
    public MethodChannel channel;
    /**
     * Stays null below API 26 and after the plugin detaches from the engine.
     */
    public WifiDiscoveryManager uwbHandler;

    @Override
    public final void onAttachedToActivity(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.activity = binding.getActivity();
    }

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();
        this.channel = new MethodChannel(binaryMessenger, "com.example.nonetchat/hotspot");
        // The manager is built only after channel is assigned so that it reuses the same channel
        // object; the null check just below cannot fail on this path.
        if (Build.VERSION.SDK_INT >= 26) {
            Context applicationContext = flutterPluginBinding.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            MethodChannel methodChannel = this.channel;
            if (methodChannel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("channel");
                throw null;
            }
            TaskRunner taskRunner = new TaskRunner(11, this);
            this.uwbHandler = new WifiDiscoveryManager(applicationContext, methodChannel, taskRunner);
        }
        MethodChannel methodChannel2 = this.channel;
        if (methodChannel2 != null) {
            methodChannel2.setMethodCallHandler(new CallDispatcher(4, this));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        }
    }

    @Override
    public final void onDetachedFromActivity() {
        this.activity = null;
    }

    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        this.activity = null;
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        MethodChannel methodChannel = this.channel;
        // Throws if the plugin was never attached to an engine, since channel is assigned only
        // there.
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        }
        // Clearing the handler first stops new calls from reaching the dispatcher while the
        // manager is shut down.
        methodChannel.setMethodCallHandler(null);
        if (Build.VERSION.SDK_INT >= 26) {
            WifiDiscoveryManager wifiDiscoveryManager = this.uwbHandler;
            if (wifiDiscoveryManager != null) {
                // stopped is set before a close listener is added to any running operation, and
                // uwbHandler is then dropped, so a later attach builds a fresh manager.
                wifiDiscoveryManager.stopped = true;
                HotspotSessionBase hotspotSessionBase = wifiDiscoveryManager.operation;
                if (hotspotSessionBase != null) hotspotSessionBase.addCloseListener(new HexFormatter(3));
            }
        }
        this.uwbHandler = null;
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        onAttachedToActivity(binding);
    }
}
