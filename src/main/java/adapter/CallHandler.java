/*
 * Method-call handler shared by two channels, picked by kind. It only reads the arguments, calls
 * the plugin's own code and answers.
 * Kind 10, com.nonetchat/translation_download (TranslationDownloadPlugin):
 *   download {id, name, length}  downloads https://<host>/languages/<name> on the active network
 *                                (FileDownload + ModelDownloadStep), replies the file's path
 *   cancel                       cancels the download, or deletes the finished file; replies null
 * Kind 11, com.example.nonetchat/wifi_aware (WifiAwarePlugin -> AwareController):
 *   capabilities                         replies the capability map
 *   startLink {sessionId, role, secret}  attaches, publishes (role listener) or subscribes
 *                                        (role connector); progress comes as "event" calls
 *   writeMessage {sessionId, bytes}      queues one frame, replies when it is written
 *   applyPeerAddress {sessionId, ipv6, port}  gives the connector its peer's address
 *   close {sessionId}                    closes the link, replies whether it closed cleanly
 */
package adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import app.discovery.AwareConnection;
import app.discovery.AwareController;
import app.discovery.FileDownload;
import app.discovery.ModelDownloadStep;
import app.discovery.TranslationDownloadPlugin;
import app.discovery.WifiAwarePlugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CallHandler implements MethodChannel.MethodCallHandler {
    public final int kind;
    public final Object target;

    public CallHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (this.kind) {
            case 10:
                onDownloadCall((TranslationDownloadPlugin) this.target, call, result);
                return;
            default:
                onAwareCall((WifiAwarePlugin) this.target, call, result);
                return;
        }
    }

    private static void onDownloadCall(TranslationDownloadPlugin plugin, MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "download": {
                Number id = call.argument("id");
                String name = call.argument("name");
                Number length = call.argument("length");
                // The name must be a model package name, and only one download is kept at a time.
                if (id == null || name == null || length == null || length.longValue() <= 0
                        || !TranslationDownloadPlugin.packagePattern.matches(name)) {
                    result.error("INVALID", null, null);
                    return;
                }
                if (plugin.detached || plugin.downloader != null) {
                    result.error("BUSY", null, null);
                    return;
                }
                ConnectivityManager connectivityManager = (ConnectivityManager) plugin.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network network = connectivityManager != null ? connectivityManager.getActiveNetwork() : null;
                if (network == null) {
                    result.error("UNAVAILABLE", null, null);
                    return;
                }
                FileDownload download = new FileDownload(plugin, id.longValue(), name, length.longValue(), network, result);
                plugin.downloader = download;
                Thread thread = new Thread(new ModelDownloadStep(download, 0), "nonet-model-download");
                thread.setDaemon(true);
                thread.start();
                return;
            }
            case "cancel": {
                FileDownload download = plugin.downloader;
                if (download == null) {
                    result.success(null);
                    return;
                }
                // The reply waits in pending until cleanup has deleted the file: at once for a
                // finished download, otherwise once the running step sees the cancellation.
                download.pending.add(result);
                download.cancelled = true;
                if (download.completed) {
                    download.cleanup();
                }
                return;
            }
            default:
                result.notImplemented();
        }
    }

    private static void onAwareCall(WifiAwarePlugin plugin, MethodCall call, MethodChannel.Result result) {
        AwareController aware = plugin.aware;
        if (aware == null) {
            // Below API 26 no controller exists.
            result.error("UNAVAILABLE", "Wi-Fi Aware unavailable", null);
            return;
        }
        String sessionId = call.argument("sessionId");
        try {
            switch (call.method) {
                case "capabilities":
                    result.success(aware.capabilities());
                    return;
                case "startLink":
                    aware.startLink(sessionId, (String) call.argument("role"), (String) call.argument("secret"));
                    result.success(null);
                    return;
                case "writeMessage":
                    aware.writeMessage(sessionId, (byte[]) call.argument("bytes"), result);
                    return;
                case "applyPeerAddress":
                    aware.applyPeerAddress(sessionId, (Map<String, Object>) call.arguments);
                    result.success(null);
                    return;
                case "close": {
                    AwareConnection link = aware.link;
                    if (link == null || !link.serviceName.equals(sessionId)) {
                        result.success(Boolean.TRUE);
                        return;
                    }
                    link.closeAsync(new Function1<Boolean, Unit>() {
                        @Override
                        public Unit invoke(Boolean clean) {
                            result.success(clean);
                            return Unit.INSTANCE;
                        }
                    });
                    return;
                }
                default:
                    result.notImplemented();
            }
        } catch (SecurityException e) {
            result.error("PERMISSION", null, null);
        } catch (IllegalArgumentException | NullPointerException e) {
            result.error("INVALID", null, null);
        } catch (IllegalStateException e) {
            result.error("Local access unavailable".equals(e.getMessage()) ? "ACCESS" : "UNAVAILABLE", e.getMessage(), null);
        } catch (Exception e) {
            result.error("UNAVAILABLE", e.getMessage(), null);
        }
    }
}
