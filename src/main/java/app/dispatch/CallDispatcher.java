/*
 * Method-call handler shared by two channels, picked by kind. It only reads the arguments, calls
 * the plugin's own code and answers.
 * Kind 4, com.example.nonetchat/hotspot (HotspotPlugin -> WifiDiscoveryManager):
 *   checkEligibility {discoveryToken}  replies true, or an error when no hotspot may start
 *   startOperation {discoveryToken}    starts a local-only hotspot; the session replies with its
 *                                      credentials and addresses
 *   connectDirect {discoveryToken, ssid, password, networkAddress, port}
 *                                      joins the peer's network and relays to networkAddress:port;
 *                                      the session replies
 *   stop {discoveryToken}              closes the operation, replies whether it closed cleanly
 * Kind 5, org.example.nonetchat/local_media: LocalMediaPlugin's own onMethodCall.
 */
package app.dispatch;

import app.discovery.HotspotPlugin;
import app.discovery.HotspotSessionBase;
import app.discovery.LocalMediaPlugin;
import app.discovery.WifiDiscoveryManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CallDispatcher implements MethodChannel.MethodCallHandler {
    public final int kind;
    public final Object target;

    public CallDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (this.kind) {
            case 4:
                onHotspotCall((HotspotPlugin) this.target, call, result);
                return;
            default:
                ((LocalMediaPlugin) this.target).onMethodCall(call, result);
                return;
        }
    }

    private static void onHotspotCall(HotspotPlugin plugin, MethodCall call, MethodChannel.Result result) {
        WifiDiscoveryManager manager = plugin.uwbHandler;
        if (manager == null) {
            // Below API 26 no manager exists.
            result.error("UNAVAILABLE", "Local Wi-Fi unavailable", null);
            return;
        }
        String discoveryToken = call.argument("discoveryToken");
        try {
            switch (call.method) {
                case "checkEligibility":
                    manager.checkEligibility(discoveryToken);
                    result.success(Boolean.TRUE);
                    return;
                case "startOperation":
                    manager.startOperation(discoveryToken, result);
                    return;
                case "connectDirect": {
                    Number port = call.argument("port");
                    manager.connectDirect(discoveryToken, (String) call.argument("ssid"), (String) call.argument("password"),
                            (String) call.argument("networkAddress"), port.intValue(), result);
                    return;
                }
                case "stop": {
                    HotspotSessionBase operation = manager.operation;
                    if (operation == null || !operation.callId.equals(discoveryToken)) {
                        result.success(Boolean.TRUE);
                        return;
                    }
                    operation.addCloseListener(new Function1<Boolean, Unit>() {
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
        } catch (UnsupportedOperationException | IllegalStateException e) {
            result.error("UNAVAILABLE", e.getMessage(), null);
        } catch (Exception e) {
            result.error("UNAVAILABLE", e.getMessage(), null);
        }
    }
}
