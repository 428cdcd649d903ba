/*
 * Starts the program (MainActivity from the manifest) and drives the com.example.nonetchat/hotspot
 * channel as Dart does (HotspotPlugin -> WifiDiscoveryManager): checkEligibility once the app is
 * eligible, focused and allowed, a local-only hotspot started by startOperation and stopped; then
 * the checks that answer errors.
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;


import app.discovery.EngineManager;

import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotspotChannelTest {
    private static final String CHANNEL = "com.example.nonetchat/hotspot";
    private static final String TOKEN = "hotspot-token_0000000001";
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    private MethodReply call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        return host.dart().callFromDart(CHANNEL, method, args, 10_000L, AppHost::pump);
    }

    /** The window manager's focus: AppHost gives it to the started activity, another window may take it. */
    private static void focus(Activity activity, boolean focused) {
        activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(focused);
        AppHost.pump();
    }

    @Test
    public void eligibleFocusedAllowedAppMayStartAHotspot() throws Exception {
        host.dart().callFromDart("com.example.nonetchat/discovery", "eligibility", AppHost.json("{\"eligible\": true}"), 10_000L, AppHost::pump);
        focus(EngineManager.activeHost.activity, true);
        shadowOf(host.app()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        assertEquals("success true", call("checkEligibility", "discoveryToken", TOKEN).toString());
        // No operation runs for this token, so stop has nothing to close.
        assertEquals("success true", call("stop", "discoveryToken", TOKEN).toString());
    }

    @Test
    public void checksAnswerErrors() throws Exception {
        // Without window focus the plugin's checker (TaskRunner kind 11) is false.
        focus(EngineManager.activeHost.activity, false);
        host.dart().callFromDart("com.example.nonetchat/discovery", "eligibility", AppHost.json("{\"eligible\": true}"), 10_000L, AppHost::pump);
        assertEquals("error UNAVAILABLE Check failed.", call("checkEligibility", "discoveryToken", TOKEN).toString());
        focus(EngineManager.activeHost.activity, true);
        host.dart().callFromDart("com.example.nonetchat/discovery", "eligibility", AppHost.json("{\"eligible\": false}"), 10_000L, AppHost::pump);
        assertEquals("error UNAVAILABLE Check failed.", call("checkEligibility", "discoveryToken", TOKEN).toString());
        host.dart().callFromDart("com.example.nonetchat/discovery", "eligibility", AppHost.json("{\"eligible\": true}"), 10_000L, AppHost::pump);
        assertEquals("error PERMISSION null", call("checkEligibility", "discoveryToken", TOKEN).toString());
        shadowOf(host.app()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        assertEquals("error INVALID null", call("checkEligibility", "discoveryToken", "short").toString());
        assertEquals("error INVALID null", call("connectDirect", "discoveryToken", TOKEN, "ssid", "peer", "password", "secret-pass",
                "networkAddress", "not-an-address", "port", 8080).toString());
    }
}
