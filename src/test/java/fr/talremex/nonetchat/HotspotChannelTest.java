/*
 * Starts the program (MainActivity from the manifest) and drives the com.example.nonetchat/hotspot
 * channel as Dart does (HotspotPlugin -> WifiDiscoveryManager -> LocalHotspotSession): checkEligibility
 * once the app is eligible, focused and allowed; startOperation getting the framework's reservation
 * and polling for the hotspot's address, stopped meanwhile; a refused reservation, and one whose
 * address never comes up (no hotspot interface appears on this machine, so the reply with the
 * credentials and addresses, and the later "lost" call, are not reached); then the checks that
 * answer errors. LocalHotspotShadow: Robolectric's Wi-Fi service never answers a hotspot request.
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.wifi.WifiManager;

import app.discovery.EngineManager;
import app.discovery.HotspotPlugin;
import app.discovery.HotspotSessionBase;
import app.discovery.LocalHotspotSession;
import app.discovery.LocalHotspotShadow;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor.DartReply;
import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalHotspotShadow.class)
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
        return host.call(CHANNEL, method, AppHost.map(keyValues));
    }

    /** The window manager's focus: AppHost gives it to the started activity, another window may take it. */
    private static void focus(Activity activity, boolean focused) {
        activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(focused);
        AppHost.pump();
    }

    /** The running operation of the engine's HotspotPlugin. */
    private static HotspotSessionBase operation() throws ReflectiveOperationException {
        Field plugins = FlutterEngine.Plugins.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        return ((HotspotPlugin) ((Map<?, ?>) plugins.get(EngineManager.engine.getPlugins())).get(HotspotPlugin.class)).uwbHandler.operation;
    }

    /** Eligible (discovery channel), focused and allowed: the hotspot checks pass. */
    private void eligible() throws Exception {
        DiscoveryChannelTest.call(host, "eligibility", "{\"eligible\": true}");
        focus(EngineManager.activeHost.activity, true);
        shadowOf(host.app()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
    }

    private static void awaitClosed() throws Exception {
        for (int i = 0; i < 500 && operation() != null; i++) {
            AppHost.waitFor(10);
        }
        assertNull(operation());
    }

    @Test
    public void hotspotIsReservedThenStoppedWhileItsAddressIsAwaited() throws Exception {
        LocalHotspotShadow.failure = -1;
        eligible();
        assertEquals("success true", call("checkEligibility", "discoveryToken", TOKEN).toString());
        DartReply start = host.dart().deliverFromDart(CHANNEL, StandardMethodCodec.INSTANCE.encodeMethodCall(
                new MethodCall("startOperation", Map.of("discoveryToken", TOKEN))));
        LocalHotspotSession session = (LocalHotspotSession) operation();
        for (int i = 0; i < 500 && session.reservation == null; i++) {
            AppHost.waitFor(10);
        }
        // The framework's reservation is held while the session polls for the hotspot's own address.
        assertEquals(LocalHotspotShadow.SSID, session.reservation.getSoftApConfiguration().getSsid());
        assertEquals("error UNAVAILABLE Check failed.", call("startOperation", "discoveryToken", "hotspot-token_0000000002").toString());
        assertEquals("success true", call("stop", "discoveryToken", TOKEN).toString());
        assertTrue(start.await(10_000L, AppHost::pump));
        try {
            StandardMethodCodec.INSTANCE.decodeEnvelope(start.bytes());
            fail("start answered after stop");
        } catch (FlutterException cancelled) {
            assertEquals("CANCELLED", cancelled.code);
        }
        assertNull(session.reservation);
        assertNull(operation());
        // No operation runs for this token any more, so stop has nothing to close.
        assertEquals("success true", call("stop", "discoveryToken", TOKEN).toString());
    }

    @Test
    public void hotspotThatFailsOrShowsNoAddressAnswersItsError() throws Exception {
        eligible();
        LocalHotspotShadow.failure = WifiManager.LocalOnlyHotspotCallback.ERROR_INCOMPATIBLE_MODE;
        assertEquals("error UNAVAILABLE Local Wi-Fi unavailable", call("startOperation", "discoveryToken", TOKEN).toString());
        awaitClosed();
        // Reserved, but no new local address comes up on this machine within the session's ten polls.
        LocalHotspotShadow.failure = -1;
        assertEquals("error ADDRESS Local Wi-Fi unavailable", call("startOperation", "discoveryToken", TOKEN).toString());
        awaitClosed();
        assertEquals("success true", call("checkEligibility", "discoveryToken", TOKEN).toString());
    }

    @Test
    public void checksAnswerErrors() throws Exception {
        // Without window focus the plugin's checker (TaskRunner kind 11) is false.
        focus(EngineManager.activeHost.activity, false);
        DiscoveryChannelTest.call(host, "eligibility", "{\"eligible\": true}");
        assertEquals("error UNAVAILABLE Check failed.", call("checkEligibility", "discoveryToken", TOKEN).toString());
        focus(EngineManager.activeHost.activity, true);
        DiscoveryChannelTest.call(host, "eligibility", "{\"eligible\": false}");
        assertEquals("error UNAVAILABLE Check failed.", call("checkEligibility", "discoveryToken", TOKEN).toString());
        DiscoveryChannelTest.call(host, "eligibility", "{\"eligible\": true}");
        assertEquals("error PERMISSION null", call("checkEligibility", "discoveryToken", TOKEN).toString());
        shadowOf(host.app()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        assertEquals("error INVALID null", call("checkEligibility", "discoveryToken", "short").toString());
        assertEquals("error INVALID null", call("connectDirect", "discoveryToken", TOKEN, "ssid", "peer", "password", "secret-pass",
                "networkAddress", "not-an-address", "port", 8080).toString());
    }
}
