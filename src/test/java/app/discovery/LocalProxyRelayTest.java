/*
 * Runs the hotspot's local proxy relay (LocalProxy.pipe through two RelayTasks, one a direction, on
 * the proxy's pool, as BackgroundTask 19 starts them once the peer is connected) between two pairs of
 * sockets on 127.0.0.1: bytes cross both ways, a side that ends by itself signals the stop once to
 * the main thread, and a requested stop does not.
 */
package app.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.sqlite.TaskRunner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalProxyRelayTest {
    private final AtomicInteger ended = new AtomicInteger();
    private LocalProxy relay;
    // app <-> relayIn is the local client's connection, relayOut <-> peer the outbound one.
    private Socket app, relayIn, relayOut, peer;

    private static Socket[] pair() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
            Socket accepted = server.accept();
            client.setSoTimeout(5000);
            return new Socket[] {client, accepted};
        }
    }

    @Before
    public void setUp() throws Exception {
        Function0<Unit> stopSignal = () -> {
            ended.incrementAndGet();
            return Unit.INSTANCE;
        };
        relay = new LocalProxy(null, (Inet4Address) InetAddress.getByName("127.0.0.1"), 0, new Handler(Looper.getMainLooper()),
                new TaskRunner(13, stopSignal));
        Socket[] local = pair();
        Socket[] remote = pair();
        app = local[0];
        relayIn = local[1];
        relayOut = remote[0];
        peer = remote[1];
        peer.setSoTimeout(5000);
        relay.pool.execute(new RelayTask(relay, relayIn, relayOut, 0));
        relay.pool.execute(new RelayTask(relay, relayOut, relayIn, 1));
    }

    @After
    public void tearDown() throws Exception {
        for (Socket s : new Socket[] {app, relayIn, relayOut, peer}) s.close();
        relay.pool.shutdownNow();
    }

    private static void send(Socket from, Socket to, String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        from.getOutputStream().write(bytes);
        byte[] read = new byte[bytes.length];
        new DataInputStream(to.getInputStream()).readFully(read);
        assertArrayEquals(bytes, read);
    }

    /** Runs the main looper until the callback count reaches want or 5 s pass. */
    private void awaitEnded(int want) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (ended.get() < want && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void bytesCrossBothWaysAndAnUnrequestedEndIsReportedOnce() throws Exception {
        send(app, peer, "hello peer");
        send(peer, app, "hello app");
        // Larger than one 64 KiB read: every byte arrives, in order.
        send(app, peer, new String(new char[150_000]).replace('\0', 'x') + "end");
        assertEquals(0, ended.get());

        peer.close();
        awaitEnded(1);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ended.get());
    }

    @Test
    public void requestedStopIsNotReported() throws Exception {
        send(app, peer, "ping");
        // What the owner's close does: stopped first, then the relay's sockets, then the pool.
        relay.stopped.set(true);
        relayIn.close();
        relayOut.close();
        relay.pool.shutdownNow();
        assertTrue(relay.pool.awaitTermination(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ended.get());
    }
}
