/*
 * Flutter plugin for the Wi-Fi Aware channel. The channel and its call handler are set up on every
 * API level, but an AwareController is created only on API 26 and later, so aware stays null below
 * that. Detaching clears the handler, stops the controller, unregisters its receiver, starts
 * closing any live link, and drops the controller.
 */
package app.discovery;

import android.content.Context;
import android.os.Build;

import adapter.CallHandler;
import control.Limiter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

public final class WifiAwarePlugin implements FlutterPlugin {
    public MethodChannel channel;
    public AwareController aware;

    @Override public void onAttachedToEngine(FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        channel = new MethodChannel(binding.getBinaryMessenger(), "com.example.nonetchat/wifi_aware");

        // Wi-Fi Aware is only set up on API 26 and later.
        if (Build.VERSION.SDK_INT >= 26) {
            Context context = binding.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
            aware = new AwareController(context, channel);
        }
        channel.setMethodCallHandler(new CallHandler(11, this));
    }

    @Override public void onDetachedFromEngine(FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // Assumes attach ran first; channel is used here without a null check.
        channel.setMethodCallHandler(null);
        if (Build.VERSION.SDK_INT >= 26) {
            AwareController controller = this.aware;
            if (controller != null) {
                // Set first so controller callbacks that run during teardown see the plugin as
                // stopped.
                controller.stopped = true;

                try {
                    // Exceptions are ignored, so detaching still finishes when the receiver was
                    // never registered or is already gone.
                    controller.context.unregisterReceiver(controller.stateReceiver);
                } catch (Exception ignored) {
                }

                AwareConnection link = controller.link;
                if (link != null) {
                    // Closing runs asynchronously; detach does not wait for the link to finish
                    // closing.
                    link.closeAsync(new Limiter(4));
                }
            }
        }

        this.aware = null;
    }
}
