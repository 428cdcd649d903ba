/*
 * Flutter plugin that registers a method channel for translation downloads and hands calls to a
 * CallHandler built with this plugin. On detach it marks itself detached, removes the handler, and
 * cancels and cleans up any download in progress.
 */
package app.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import adapter.CallHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

public final class TranslationDownloadPlugin implements FlutterPlugin {
    /**
     * Matches 64 lowercase hex characters followed by the extension; the pattern carries no
     * anchors.
     */
    public static final kotlin.text.Regex packagePattern = new kotlin.text.Regex("[0-9a-f]{64}\\.nctlang");
    /**
     * Bound to the main looper so work posted through it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public MethodChannel channel;
    public Context context;
    public FileDownload downloader;
    public boolean detached;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        Context applicationContext = binding.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // The application context is kept rather than the binding, so it stays valid after the
        // binding is gone.
        context = applicationContext;
        channel = new MethodChannel(binding.getBinaryMessenger(), "com.nonetchat/translation_download");
        channel.setMethodCallHandler(new CallHandler(10, this));
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        detached = true;
        MethodChannel methodChannel = channel;
        if (methodChannel == null) {
            // Detaching before attaching fails here, because channel is a lateinit-style property
            // checked explicitly.
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        }
        methodChannel.setMethodCallHandler(null);
        FileDownload fileDownload = downloader;
        if (fileDownload != null) {
            // Sets cancelled before cleanup so the download sees the cancellation while its
            // resources are released.
            fileDownload.cancelled = true; fileDownload.cleanup();
        }
    }
}
