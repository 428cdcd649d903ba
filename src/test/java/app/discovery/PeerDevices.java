/*
 * Test setup, not a test: the devices around the phone, as the runner plays them (AppHost's aware, wifi and uwb
 * steps). A Wi-Fi Aware peer: it discovers or messages the app's discovery session, brings up the data path that the
 * app asked for (on this machine's link-local IPv6 address, the data path's peer being that same address), and holds
 * its end of the link's socket: it connects to the port of the app's request, or listens on a port that the data
 * path tells the app, and writes and reads length-prefixed frames. A peer's Wi-Fi network: the request that
 * connectDirect makes for it comes up, a connection to the peer's address reaching the peer's socket on this
 * machine; Dart connects to the app's local proxy with its handshake and sends and receives through it; the network
 * can go. The UWB radio: on (FEATURE_UWB, Play services present), and its readings.
 */
package app.discovery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.aware.PeerHandle;
import android.net.wifi.aware.WifiAwareNetworkInfo;
import android.net.wifi.aware.WifiAwareNetworkSpecifier;
import android.system.OsConstants;

import com.google.android.gms.nearby.uwb.UwbRadio;

import fr.talremex.nonetchat.AppHost;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetwork;

public final class PeerDevices {
    private static final int TIMEOUT_MS = 10_000;
    private final Application app;
    private int networks = 100;
    private ServerSocket awareListening;
    private CompletableFuture<Socket> awarePeer;
    private ServerSocket wifiPeer;
    private Network wifi;
    private Socket relayed;
    private Socket dart;

    public PeerDevices(Application app) {
        this.app = app;
    }

    /** One step: kind is aware, wifi or uwb, then its verb and arguments. */
    public void step(String kind, String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String[] args = parts.length > 1 ? parts[1].split("\\s+", 2) : new String[0];
        switch (kind + " " + parts[0]) {
            case "aware discovered":
                AwareDiscoveryShadow.callback.onServiceDiscovered(new PeerHandle(Integer.parseInt(args[0])), bytes(args[1]), List.of());
                break;
            case "aware message":
                AwareDiscoveryShadow.callback.onMessageReceived(new PeerHandle(Integer.parseInt(args[0])), bytes(args[1]));
                break;
            case "aware datapath": {
                // The peer's port, when it listens, reaches the app in the data path's information, as a publisher's does.
                int port = awareListening != null ? awareListening.getLocalPort() : 0;
                Inet6Address scoped = linkLocal();
                Inet6Address address = (Inet6Address) InetAddress.getByAddress(scoped.getAddress());
                LinkProperties links = new LinkProperties();
                links.setInterfaceName(scoped.getScopedInterface().getName());
                links.addLinkAddress(new LinkAddress(address, 64));
                NetworkCapabilities capabilities = new NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
                        .setTransportInfo(new WifiAwareNetworkInfo(address, port, port > 0 ? OsConstants.IPPROTO_TCP : -1, List.of())).build();
                connectivity().offer(new NetworkRequestShadow.Offer(WifiAwareNetworkSpecifier.class, ShadowNetwork.newInstance(++networks), capabilities, links), false);
                break;
            }
            case "aware listen": {
                ServerSocket server = new ServerSocket(0, 1, linkLocal());
                server.setSoTimeout(TIMEOUT_MS);
                awareListening = server;
                awarePeer = CompletableFuture.supplyAsync(() -> {
                    try (server) {
                        return server.accept();
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                });
                System.out.println("  the peer listens on port " + server.getLocalPort());
                break;
            }
            case "aware connect": {
                // The port that the app's request names, as the peer's data path gives it.
                int port = NetworkRequestShadow.asked(WifiAwareNetworkSpecifier.class).port;
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(linkLocal(), port), TIMEOUT_MS);
                awarePeer = CompletableFuture.completedFuture(socket);
                System.out.println("  the peer connected to port " + port);
                break;
            }
            case "aware write": {
                byte[] frame = bytes(parts[1]);
                DataOutputStream out = new DataOutputStream(awarePeer().getOutputStream());
                out.writeInt(frame.length);
                out.write(frame);
                break;
            }
            case "aware read": {
                DataInputStream in = new DataInputStream(awarePeer().getInputStream());
                try {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    System.out.println("  the peer read " + Arrays.toString(frame));
                } catch (EOFException end) {
                    System.out.println("  the peer read the end of the link");
                }
                break;
            }
            case "aware close":
                awarePeer().close();
                break;
            case "wifi network": {
                InetAddress peer = InetAddress.getByName(parts[1]);
                // This device's address is another one in the peer's /24.
                byte[] own = peer.getAddress();
                own[3] = (byte) (own[3] == 2 ? 3 : 2);
                LinkProperties links = new LinkProperties();
                links.setInterfaceName("wlan0");
                links.addLinkAddress(new LinkAddress(InetAddress.getByAddress(own), 24));
                wifiPeer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                wifiPeer.setSoTimeout(TIMEOUT_MS);
                wifi = ShadowNetwork.newInstance(++networks);
                ((ShadowNetwork) Shadow.extract(wifi)).setSocketFactory(new PeerRoute(peer, wifiPeer.getLocalSocketAddress()));
                connectivity().offer(new NetworkRequestShadow.Offer(WifiNetworkSpecifier.class, wifi,
                        new NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), links), true);
                break;
            }
            case "wifi connect": {
                // Dart's side of the local proxy: the port and secret of connectDirect's reply, after the magic NCHP.
                Map<?, ?> proxy = (Map<?, ?>) AppHost.json(parts[1]);
                dart = new Socket(InetAddress.getLoopbackAddress(), ((Number) proxy.get("proxyPort")).intValue());
                dart.setSoTimeout(TIMEOUT_MS);
                dart.getOutputStream().write("NCHP".getBytes(StandardCharsets.US_ASCII));
                dart.getOutputStream().write((byte[]) proxy.get("proxySecret"));
                relayed = wifiPeer.accept();
                relayed.setSoTimeout(TIMEOUT_MS);
                System.out.println("  Dart connected to the proxy, and the peer accepted the proxy's connection");
                break;
            }
            case "wifi send":
                System.out.println("  the peer read \"" + new String(relay(dart, relayed, bytes(parts[1])), StandardCharsets.UTF_8) + "\"");
                break;
            case "wifi receive":
                System.out.println("  Dart read \"" + new String(relay(relayed, dart, bytes(parts[1])), StandardCharsets.UTF_8) + "\"");
                break;
            case "wifi lost":
                connectivity().lose(wifi);
                break;
            case "uwb on":
                shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_UWB, true);
                PlayServicesShadow.present = true;
                break;
            case "uwb reading": {
                String[] values = parts[1].split("\\s+");
                int reached = UwbRadio.measure(Double.parseDouble(values[0]), values.length > 2 ? Double.valueOf(values[1]) : null,
                        values.length > 2 ? Double.valueOf(values[2]) : null);
                System.out.println("  the radio's reading reaches " + reached + " ranging session(s)");
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step " + kind + " " + parts[0]);
        }
    }

    /** A JSON string as its UTF-8 bytes, or {"$bytes": [..]}. */
    private static byte[] bytes(String json) throws Exception {
        Object value = AppHost.json(json);
        return value instanceof byte[] ? (byte[]) value : value.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Writes the bytes on one socket and reads as many on the other. */
    private static byte[] relay(Socket from, Socket to, byte[] bytes) throws IOException {
        from.getOutputStream().write(bytes);
        byte[] read = new byte[bytes.length];
        new DataInputStream(to.getInputStream()).readFully(read);
        return read;
    }

    private Socket awarePeer() throws Exception {
        Socket socket = awarePeer.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        socket.setSoTimeout(TIMEOUT_MS);
        return socket;
    }

    private NetworkRequestShadow connectivity() {
        return (NetworkRequestShadow) Shadow.extract(app.getSystemService(ConnectivityManager.class));
    }

    /** This machine's link-local IPv6 address, scoped to its interface: both ends of the Aware data path. */
    private static Inet6Address linkLocal() throws IOException {
        for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(face.getInetAddresses())) {
                if (face.isUp() && address instanceof Inet6Address && address.isLinkLocalAddress()) {
                    return (Inet6Address) address;
                }
            }
        }
        throw new IllegalStateException("no link-local IPv6 address on this machine");
    }

    /** The sockets of the peer's Wi-Fi network: a connection to the peer's address reaches the peer's socket. */
    private static final class PeerRoute extends SocketFactory {
        private final InetAddress peer;
        private final SocketAddress socket;

        PeerRoute(InetAddress peer, SocketAddress socket) {
            this.peer = peer;
            this.socket = socket;
        }

        @Override
        public Socket createSocket() {
            return new Socket() {
                @Override
                public void connect(SocketAddress to, int timeout) throws IOException {
                    super.connect(((InetSocketAddress) to).getAddress().equals(peer) ? socket : to, timeout);
                }
            };
        }

        private Socket connected(InetSocketAddress to) throws IOException {
            Socket connected = createSocket();
            connected.connect(to);
            return connected;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return connected(new InetSocketAddress(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return connected(new InetSocketAddress(host, port));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return connected(new InetSocketAddress(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return connected(new InetSocketAddress(address, port));
        }
    }
}
