package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the Flutter plugins whose Android classes the app holds, as the Flutter tool's
 * generated registrant does; the engine calls registerWith when it is created. The app's own
 * plugins are registered by EngineManager.ensureEngine.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new com.valsaza.webrtc.FlutterWebRTCPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin flutter_webrtc, com.valsaza.webrtc.FlutterWebRTCPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new ble.BleController());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin universal_ble, ble.BleController", e);
        }
    }
}
