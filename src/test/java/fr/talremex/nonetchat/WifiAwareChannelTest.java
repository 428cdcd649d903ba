/*
 * Starts the program (MainActivity from the manifest) and drives the com.example.nonetchat/wifi_aware
 * channel as Dart does: capabilities from the framework's Wi-Fi Aware service and the onState call
 * on its state broadcast; startLink attaching and publishing (AwareController, AwareConnection); the
 * peer's message opening the listener's socket and asking for the data path, whose link-local
 * address goes to Dart as the "parameters" event; a stranger's connection refused; the peer's socket
 * (handed on as the accept does) carrying a written frame and a received "packet"; close. Then the
 * eligibility, permission, argument and state checks that answer errors, and a session the framework
 * ends. AwareDiscoveryShadow: the Aware service's answers (a session for each attach, a discovery
 * session for a publish) and the publish callback, which Robolectric's Aware manager lacks.
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.wifi.aware.PeerHandle;
import android.net.wifi.aware.PublishDiscoverySession;
import android.net.wifi.aware.WifiAwareManager;

import app.discovery.AwareConnection;
import app.discovery.AwareDiscoveryShadow;
import app.discovery.AwareController;
import app.discovery.EngineManager;
import app.discovery.WifiAwarePlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;
import io.flutter.plugin.common.MethodCall;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AwareDiscoveryShadow.class)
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
        return host.call(CHANNEL, method, AppHost.map(keyValues));
    }

    /** The controller of the engine's WifiAwarePlugin. */
    private static AwareController aware() throws ReflectiveOperationException {
        Field plugins = FlutterEngine.Plugins.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        return ((WifiAwarePlugin) ((Map<?, ?>) plugins.get(EngineManager.engine.getPlugins())).get(WifiAwarePlugin.class)).aware;
    }

    /** Eligibility through the discovery channel. */
    private void eligible() throws Exception {
        DiscoveryChannelTest.call(host, "eligibility", "{\"eligible\": true}");
    }

    /** The last call the app made to Dart on the channel. */
    private MethodCall lastToDart() {
        List<DartExecutor.Message> sent = host.dart().sentToDart();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).channel.equals(CHANNEL)) {
                return sent.get(i).methodCall();
            }
        }
        return null;
    }

    @Test
    public void listenerIsPublishedAnsweredByItsPeerAndSendsItsParameters() throws Exception {
        shadowOf(host.app()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        eligible();
        Map<?, ?> caps = (Map<?, ?>) call("capabilities").result;
        assertTrue(caps.get("supported") == Boolean.TRUE && caps.get("available") == Boolean.TRUE);
        host.app().sendBroadcast(new Intent(WifiAwareManager.ACTION_WIFI_AWARE_STATE_CHANGED).setPackage(host.app().getPackageName()));
        AppHost.pump();
        assertEquals("onState", lastToDart().method);
        assertEquals(caps, lastToDart().arguments);

        assertEquals("success null", call("startLink", "sessionId", ID, "role", "listener", "secret", SECRET).toString());
        AppHost.pump();
        AwareConnection link = aware().link;
        assertTrue(link.discoverySession instanceof PublishDiscoverySession);
        // The peer's message names the session: the listener opens its socket and asks for the data path.
        AwareDiscoveryShadow.callback.onMessageReceived(new PeerHandle(5), ID.getBytes(StandardCharsets.UTF_8));
        ConnectivityManager connectivity = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().contains(link.networkCallback));
        LinkProperties properties = new LinkProperties();
        properties.setInterfaceName("aware_data0");
        properties.addLinkAddress(new LinkAddress("fe80::1/64"));
        link.networkCallback.onLinkPropertiesChanged(ShadowNetwork.newInstance(7), properties);
        AppHost.pump();
        int port = link.serverSocket.getLocalPort();
        assertEquals(Map.of("type", "parameters", "token", ID, "parameters", Map.of("port", port, "ipv6", "fe800000000000000000000000000001")),
                lastToDart().arguments);
        // Only the link-local peer is taken: a connection from another address is closed at once.
        try (Socket stranger = new Socket("127.0.0.1", port)) {
            stranger.setSoTimeout(5000);
            assertEquals(-1, stranger.getInputStream().read());
        }
        // No peer has connected, so there is no socket to write to yet.
        assertEquals("error UNAVAILABLE Aware write window unavailable", call("writeMessage", "sessionId", ID, "bytes", new byte[4]).toString());
        // The peer's connection, as the accept hands it on once its link-local check passes (no such peer here).
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket peer = new Socket(server.getInetAddress(), server.getLocalPort())) {
            link.onSocketAccepted(server.accept());
            peer.setSoTimeout(5000);
            AppHost.pump();
            assertEquals(Map.of("type", "connected", "token", ID), lastToDart().arguments);
            assertEquals("success null", call("writeMessage", "sessionId", ID, "bytes", new byte[] {1, 2, 3}).toString());
            DataInputStream in = new DataInputStream(peer.getInputStream());
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            assertArrayEquals(new byte[] {1, 2, 3}, frame);
            peer.getOutputStream().write(new byte[] {0, 0, 0, 2, 9, 8});
            for (int i = 0; i < 500 && !"packet".equals(((Map<?, ?>) lastToDart().arguments).get("type")); i++) {
                AppHost.waitFor(10);
            }
            assertArrayEquals(new byte[] {9, 8}, (byte[]) ((Map<?, ?>) lastToDart().arguments).get("bytes"));
            assertEquals("success true", call("close", "sessionId", ID).toString());
            assertEquals(-1, in.read());
        }
        assertNull(link.discoverySession);
        assertNull(link.session);
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void startAndWriteChecksAnswerErrors() throws Exception {
        assertEquals("error ACCESS Local access unavailable", call("startLink", "sessionId", ID, "role", "listener", "secret", SECRET).toString());
        eligible();
        assertEquals("error PERMISSION null", call("startLink", "sessionId", ID, "role", "listener", "secret", SECRET).toString());
        shadowOf(host.app()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        assertEquals("error INVALID null", call("startLink", "sessionId", ID, "role", "listener", "secret", "short").toString());
        assertEquals("error INVALID null", call("startLink", "sessionId", ID, "role", "watcher", "secret", SECRET).toString());
        assertEquals("success null", call("startLink", "sessionId", ID, "role", "listener", "secret", SECRET).toString());
        assertEquals("error UNAVAILABLE Check failed.", call("startLink", "sessionId", ID, "role", "listener", "secret", SECRET).toString());
        assertEquals("error CLOSED Aware link closed", call("writeMessage", "sessionId", "aware-session_0000000002", "bytes", new byte[4]).toString());
        assertEquals("success true", call("close", "sessionId", "aware-session_0000000002").toString());
        // The framework ends the discovery session: Dart is told, and the link closes and frees the controller.
        AwareDiscoveryShadow.callback.onSessionTerminated();
        AppHost.pump();
        assertEquals(Map.of("type", "failed", "token", ID, "code", "UNAVAILABLE"), lastToDart().arguments);
        for (int i = 0; i < 500 && aware().link != null; i++) {
            AppHost.waitFor(10);
        }
        assertNull(aware().link);
    }
}
