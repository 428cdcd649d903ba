/*
 * Starts the program (MainActivity from the manifest) and drives the com.example.nonetchat/wifi_aware
 * channel as Dart does: capabilities from the framework's Wi-Fi Aware service, startLink attaching
 * and publishing (AwareController, AwareConnection), a write before any socket, close; then the
 * eligibility, permission, argument and state checks that answer errors.
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.aware.PublishDiscoverySession;
import android.net.wifi.aware.WifiAwareManager;
import android.os.Binder;


import app.discovery.AwareConnection;
import app.discovery.AwareController;
import app.discovery.EngineManager;
import app.discovery.WifiAwarePlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiAwareManager;

@RunWith(RobolectricTestRunner.class)
public class WifiAwareChannelTest {
    private static final String CHANNEL = "com.example.nonetchat/wifi_aware";
    private static final String ID = "aware-session_0000000001";
    private static final String SECRET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFG";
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

    /** The controller of the engine's WifiAwarePlugin. */
    private static AwareController aware() throws ReflectiveOperationException {
        Field plugins = FlutterEngine.Plugins.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        return ((WifiAwarePlugin) ((Map<?, ?>) plugins.get(EngineManager.engine.getPlugins())).get(WifiAwarePlugin.class)).aware;
    }

    /** Eligibility through the discovery channel, and the framework's Aware session to attach to. */
    private void eligibleWithSession() throws Exception {
        host.dart().callFromDart("com.example.nonetchat/discovery", "eligibility", AppHost.json("{\"eligible\": true}"), 10_000L, AppHost::pump);
        WifiAwareManager manager = (WifiAwareManager) host.app().getSystemService(Context.WIFI_AWARE_SERVICE);
        ShadowWifiAwareManager shadow = shadowOf(manager);
        shadow.setWifiAwareSession(ShadowWifiAwareManager.newWifiAwareSession(manager, new Binder(), 1));
        shadow.setDiscoverySessionToPublish(ShadowWifiAwareManager.newPublishDiscoverySession(manager, 1, 1));
    }

    @Test
    public void linkAttachesPublishesAndCloses() throws Exception {
        shadowOf(host.app()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        eligibleWithSession();
        MethodReply capabilities = call("capabilities");
        Map<?, ?> caps = (Map<?, ?>) capabilities.result;
        assertEquals(true, caps.get("supported"));
        assertEquals(true, caps.get("available"));
        assertEquals(false, caps.get("locationRequired"));

        assertEquals("success null", call("startLink", "sessionId", ID, "role", "listener", "secret", SECRET).toString());
        AppHost.waitFor(50);
        AwareConnection link = aware().link;
        assertTrue(link.publisher);
        assertTrue(link.discoverySession instanceof PublishDiscoverySession);
        // No peer has connected, so there is no socket to write to yet.
        assertEquals("error UNAVAILABLE Aware write window unavailable", call("writeMessage", "sessionId", ID, "bytes", new byte[4]).toString());

        assertEquals("success true", call("close", "sessionId", ID).toString());
        assertTrue(link.closed.get());
        assertNull(link.discoverySession);
        assertNull(link.session);
    }

    @Test
    public void startAndWriteChecksAnswerErrors() throws Exception {
        assertEquals("error ACCESS Local access unavailable", call("startLink", "sessionId", ID, "role", "listener", "secret", SECRET).toString());
        eligibleWithSession();
        assertEquals("error PERMISSION null", call("startLink", "sessionId", ID, "role", "listener", "secret", SECRET).toString());
        shadowOf(host.app()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        assertEquals("error INVALID null", call("startLink", "sessionId", ID, "role", "listener", "secret", "short").toString());
        assertEquals("error INVALID null", call("startLink", "sessionId", ID, "role", "watcher", "secret", SECRET).toString());
        assertEquals("success null", call("startLink", "sessionId", ID, "role", "listener", "secret", SECRET).toString());
        assertEquals("error UNAVAILABLE Check failed.", call("startLink", "sessionId", ID, "role", "listener", "secret", SECRET).toString());
        assertEquals("error CLOSED Aware link closed", call("writeMessage", "sessionId", "aware-session_0000000002", "bytes", new byte[4]).toString());
        assertEquals("success true", call("close", "sessionId", "aware-session_0000000002").toString());
    }
}
